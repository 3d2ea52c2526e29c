/*
 * Holds one recorded answer to an item: which choices were picked, the item, workbook and learning
 * set it belongs to, whether it was correct, when it was made, and the item's type. It has plain
 * getters and setters, and it does no checking or derived logic of its own.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.util.ArrayList;
import java.util.List;

public class UserAnswer {

	private int mId;
	/**
	 * Both constructors start this as an empty list, but setAnswerNums swaps in the caller's list
	 * reference as it is.
	 */
	private List<Integer> mAnswerNums;
	private int mItemId;
	private int mWorkbookId;
	private int mLearningSetId;
	private boolean mIsCorrect;
	private long mCreatedDateTime;
	private int mItemTypeId;

	public UserAnswer() {
		mAnswerNums = new ArrayList<Integer>();
	}

	/**
	 * The id and the correctness flag are not set here, so they stay at 0 and false until setId
	 * and setIsCorrect are called.
	 */
	public UserAnswer(int itemId, int workbookId, int learningSetId, long createdDateTime, int itemTypeId) {
		mAnswerNums = new ArrayList<Integer>();
		mItemId = itemId;
		mWorkbookId = workbookId;
		mLearningSetId = learningSetId;
		mCreatedDateTime = createdDateTime;
		mItemTypeId = itemTypeId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public List<Integer> getAnswerNums() {
		return mAnswerNums;
	}

	public void setAnswerNums(List<Integer> answerNums) {
		mAnswerNums = answerNums;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		mItemId = itemId;
	}

	public int getWorkbookId() {
		return mWorkbookId;
	}

	public void setWorkbookId(int workbookId) {
		mWorkbookId = workbookId;
	}

	public int getLearningSetId() {
		return mLearningSetId;
	}

	public void setLearningSetId(int learningSetId) {
		mLearningSetId = learningSetId;
	}

	public boolean getIsCorrect() {
		return mIsCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		mIsCorrect = isCorrect;
	}

	public long getCreatedDateTime() {
		return mCreatedDateTime;
	}

	public void setCreatedDateTime(long createdDateTime) {
		mCreatedDateTime = createdDateTime;
	}

	public int getItemTypeId() {
		return mItemTypeId;
	}

	public void setItemTypeId(int itemTypeId) {
		mItemTypeId = itemTypeId;
	}
}
