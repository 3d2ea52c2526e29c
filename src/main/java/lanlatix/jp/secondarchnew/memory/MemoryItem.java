/*
 * Holds one memory card's fields with paired getters and setters and no checks. It is
 * Serializable, so Java serialization writes every field, mColorTag included.
 */
package lanlatix.jp.secondarchnew.memory;

import lanlatix.jp.secondarchnew.workbook.ColorTag;

import java.io.Serializable;

public class MemoryItem implements Serializable {
    private int 		mID;			        // Database用のID
    /**
     * Separate from mID: setNum changes only this display number, never the database key.
     */
    private int 		mNum;		            // View用のNumber
    private String      mQuestion;              // 問題文
    private int 		mItemTypeID;            // 問題のタイプ種別(漢字、化学式など)
    private String      mImgFileName;           // 図or見出しの画像ファイル名
    private String      mExplanation;           // 解答
    /**
     * Kept as an int flag rather than a boolean; this class does not interpret its value.
     */
    private int         mUserItems;             // ユーザー登録項目であるか

    /**
     * Not transient, so serializing a MemoryItem needs this to be null or an instance of a
     * Serializable class.
     */
    private ColorTag mColorTag;        // 色付け種類

    public void setId(int id){
        mID = id;
    }
    public int getId(){
        return mID;
    }
    public void setNum(int num){ mNum = num; }
    public int getNum(){ return mNum; }
    public void setQuestion(String question) { mQuestion = question; }
    public String getQuestion() { return mQuestion; }
    public void setItemTypeId(int itemTypeID) {mItemTypeID = itemTypeID;}
    public int getItemTypeId() {return mItemTypeID;}
    public void setImgFileName(String imgFileName) {mImgFileName = imgFileName;}
    public String getImgFileName() {return mImgFileName;}
    public void setExplanation(String explanation) {mExplanation = explanation;}
    public String getExplanation() {return mExplanation;}
    public void setUserMemoryItem(int userItems) {mUserItems = userItems;}
    public int getUserMemoryItem() {return mUserItems;}
    public void setColorTag(ColorTag colorTag) {mColorTag = colorTag;}
    public ColorTag getColorTag() {return mColorTag;}
}
