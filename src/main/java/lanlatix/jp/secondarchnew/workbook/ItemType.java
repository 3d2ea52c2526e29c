/*
 * Serializable holder for a question category's id and name, so an instance can travel inside an
 * Intent or Bundle.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.io.Serializable;

/**
 * File: ItemType.java Note: Entity class<br /> 問題の分野
 */
public class ItemType implements Serializable {
	private int mId;
	private String mName;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
