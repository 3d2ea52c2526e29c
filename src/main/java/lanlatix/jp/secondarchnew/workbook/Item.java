/*
 * Serializable record for one question. It holds the question text, options, image file name,
 * explanation, type, color tag and the numbers of the correct options, plus the user's current
 * answer as a UserAnswer. Picks accumulate through addUserAnswerNum, which starts a new UserAnswer
 * when none exists or the current one is empty, appends the number and recomputes correctness.
 * isAnsweredCorrectly checks that every correct number was picked, and isFinishedAnswer compares
 * counts. Every method that reads the user answer dereferences mUserAnswer, so one must first be
 * supplied by setUserAnswer(UserAnswer) or addUserAnswerNum.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * File: Item.java Note: Entity class<br /> Questions
 */
public class Item  implements Serializable {

    // Members
    private int mId;
    private String mName;
    private int mNum;
    private String mQuestion;
    private List<Option> mOptions;
    /**
     * Starts as an empty list rather than null, so the loop in isAnsweredCorrectly and the size
     * check in isFinishedAnswer run before any setter. While it is empty, any answer counts as
     * correct.
     */
    private List<Integer> mCorrectAnswerNums = new ArrayList<Integer>();
    private UserAnswer mUserAnswer;
    private String mImgFileName;
    private int mWorkbookId;
    private ColorTag mColorTag;
    private String mExplanation;
    private int mItemTypeId;
    private ItemType mItemType;
    /**
     * A stored count that nothing in this class updates; it changes only through its setter.
     */
    private int mWrongAnswerNums;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        this.mQuestion = question;
    }

    public List<Option> getOptions() {
        return mOptions;
    }

    public void setOptions(List<Option> options) {
        this.mOptions = options;
    }

    public List<Integer> getCorrectAnswerNums() {
        return mCorrectAnswerNums;
    }

    public void setCorrectAnswerNums(List<Integer> correctAnswerNums) {
        this.mCorrectAnswerNums = correctAnswerNums;
    }

    public String getImgFileName() {
        return mImgFileName;
    }

    public void setImgFileName(String imgFileName) {
        this.mImgFileName = imgFileName;
    }

    public int getWorkbookId() {
        return mWorkbookId;
    }

    public void setWorkbookId(int workbookId) {
        this.mWorkbookId = workbookId;
    }

    public int getItemTypeId() {
        return mItemTypeId;
    }

    public void setItemTypeId(int itemTypeId) {
        this.mItemTypeId = itemTypeId;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void setExplanation(String explanation) {
        this.mExplanation = explanation;
    }

    public ColorTag getColorTag() {
        return mColorTag;
    }

    public void setColorTag(ColorTag colorTag) {
        this.mColorTag = colorTag;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        this.mItemType = itemType;
    }

    /**
     * Throws NullPointerException when no user answer has been set yet.
     */
    public List<Integer> getUserAnswerNums() {
        return mUserAnswer.getAnswerNums();
    }

    public void setUserAnswer(UserAnswer userAnswer) {
        this.mUserAnswer = userAnswer;
    }

    /**
     * Overwrites the fields of the existing UserAnswer instead of creating one, so mUserAnswer
     * must already be set. Correctness is computed after the new numbers are stored, because
     * isAnsweredCorrectly reads them, and the timestamp is reset to now.
     */
    public void setUserAnswer(List<Integer> answerNums, int learningSetId) {
        this.mUserAnswer.setAnswerNums(answerNums);
        this.mUserAnswer.setItemId(mId);
        this.mUserAnswer.setWorkbookId(mWorkbookId);
        this.mUserAnswer.setLearningSetId(learningSetId);
        this.mUserAnswer.setIsCorrect(isAnsweredCorrectly());
        this.mUserAnswer.setCreatedDateTime(System.currentTimeMillis());
    }

    public void addUserAnswerNum(int num, int learningSetId) {
        // An empty answer list starts a fresh UserAnswer with the current time, and later picks
        // append to it. With correct numbers {2, 4}, picking 2 gives [2], which is not yet
        // correct; picking 4 gives [2, 4], which is correct.
        if (this.mUserAnswer == null || this.mUserAnswer.getAnswerNums().size() == 0) {
            this.mUserAnswer = new UserAnswer(mId, mWorkbookId, learningSetId, System.currentTimeMillis(), mItemTypeId);
        }
        // Duplicates are not filtered, so picking 2 twice stores [2, 2].
        this.mUserAnswer.getAnswerNums().add(num);
        this.mUserAnswer.setIsCorrect(isAnsweredCorrectly());
    }

    public boolean isAnsweredCorrectly() {
        for (int correctAnswerNum : mCorrectAnswerNums) {
            // Only missing correct numbers cause a false result; extra picks do not. Correct {2}
            // with picks [2, 3] gives true.
            if (!mUserAnswer.getAnswerNums().contains(correctAnswerNum)) {
                return false;
            }
        }
        return true;
    }

    public boolean isFinishedAnswer() {
        // Compares counts only. Correct {1, 3} with picks [2, 4] counts as finished but not
        // correct, and [2, 2] counts as two picks.
        return mUserAnswer.getAnswerNums().size() == mCorrectAnswerNums.size();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public UserAnswer getUserAnswer() {
        return mUserAnswer;
    }

    public int getWrongAnswerNums() {
        return mWrongAnswerNums;
    }

    public void setWrongAnswerNums(int wrongAnswerNums) {
        this.mWrongAnswerNums = wrongAnswerNums;
    }
}
