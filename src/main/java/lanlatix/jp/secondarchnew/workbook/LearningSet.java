/*
 * Plain data holder for one learning set: its items, mode settings, name and progress figures,
 * with a getter and setter per field and no checks or derived values. The six-argument constructor
 * sets only the items and mode fields; id, name, counts, progress and finish fields come from
 * setters, and the no-argument constructor leaves every field to them.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.util.List;

public class LearningSet {

	/**
	 * Zero until setId is called, as neither constructor assigns it.
	 */
	private int mId;
	// アイテム一覧
	private List<Item> mItems;
	// 作成時間
	private long mCreatedDateTime;
	// モード種別
	private LearningSetModeType mLearningSetModeType;
	// モード種別ID
	private int mLearningSetModeTypeId;
	// シャッフルモードor順番モード
	private boolean mIsRandom;
	// 未回答モードか通常モードか
	private boolean mIsNotAnsweredMode;
	// 名前
	private String mName;
	// アイテムの個数
	private int numItems;
	// 最後に回答したアイテムインデックス
	private int lastAnsweredIndex;
	// 正解数
	private int mNumCorrectAnswers;
	// 回答済みフラグ
	private boolean isFinished;
	// 回答完了日時
	private long mFinishedDateTime;

	public LearningSet() {}

	public LearningSet(
			List<Item> items,
			long createdDateTime,
			LearningSetModeType learningSetModeType,
			int learningSetModeTypeId,
			boolean isRandom,
			boolean isNotAnsweredMode) {
		// The list is stored as given, and getItems returns that same reference, so changes
		// through either side are shared.
		mItems = items;
		mCreatedDateTime = createdDateTime;
		mLearningSetModeType = learningSetModeType;
		mLearningSetModeTypeId = learningSetModeTypeId;
		mIsRandom = isRandom;
		mIsNotAnsweredMode = isNotAnsweredMode;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public List<Item> getItems() {
		return mItems;
	}

	public void setItems(List<Item> items) {
		this.mItems = items;
	}

	public long getCreatedDateTime() {
		return mCreatedDateTime;
	}

	public void setCreatedDateTime(long createdDateTime) {
		this.mCreatedDateTime = createdDateTime;
	}

	public LearningSetModeType getLearningSetModeType() {
		return mLearningSetModeType;
	}

	public void setLearningSetModeType(LearningSetModeType learningSetModeType) {
		this.mLearningSetModeType = learningSetModeType;
	}

	public int getLearningSetModeTypeId() {
		return mLearningSetModeTypeId;
	}

	public void setLearningSetModeTypeId(int learningSetModeTypeId) {
		this.mLearningSetModeTypeId = learningSetModeTypeId;
	}

	public boolean isRandom() {
		return mIsRandom;
	}

	public void setRandom(boolean isRandom) {
		this.mIsRandom = isRandom;
	}

	public boolean isNotAnsweredMode() {
		return mIsNotAnsweredMode;
	}

	public void setNotAnsweredMode(boolean isNotAnsweredMode) {
		this.mIsNotAnsweredMode = isNotAnsweredMode;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * numItems is held apart from the items list and is not updated by setItems;
	 * LearningSetAdapter divides by it to compute the correct rate.
	 */
	public int getNumItems() {
		return numItems;
	}

	public void setNumItems(int numItems) {
		this.numItems = numItems;
	}

	/**
	 * Zero-based; LearningSetAdapter shows it plus one, so 4 appears as "5 / n".
	 */
	public int getLastAnsweredIndex() {
		return lastAnsweredIndex;
	}

	public void setLastAnsweredIndex(int lastAnsweredIndex) {
		this.lastAnsweredIndex = lastAnsweredIndex;
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	/**
	 * LearningSetAdapter turns both timestamps into dates with new Date(long), treating them as
	 * milliseconds since the epoch.
	 */
	public long getFinishedDateTime() {
		return mFinishedDateTime;
	}

	public void setFinishedDateTime(long finishedDateTime) {
		this.mFinishedDateTime = finishedDateTime;
	}

	public int getNumCorrectAnswers() {
		return mNumCorrectAnswers;
	}

	public void setNumCorrectAnswers(int numCorrectAnswers) {
		this.mNumCorrectAnswers = numCorrectAnswers;
	}
}
