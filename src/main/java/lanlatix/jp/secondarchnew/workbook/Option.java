/*
 * Serializable bean for one answer choice of a question, with four fields behind plain getters and
 * setters and no validation; being Serializable lets it be put into an Intent or a Bundle.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.io.Serializable;

public class Option implements Serializable{
	private int mId;	// ID
	private int mNum;	// 番号、表示する順に並べるため
	private String mText;	// 選択肢の文
	private int mItemId;	// 選択肢が所属する設問のID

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

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		this.mItemId = itemId;
	}
}
