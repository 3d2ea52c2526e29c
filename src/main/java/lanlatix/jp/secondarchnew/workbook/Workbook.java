/*
 * Plain entity for one workbook: id, name, workbook type id and an item list. The list stays null
 * until setItems is called, and the no-argument constructor leaves every field at its default. The
 * list is stored and returned as the same reference, not a copy.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.util.List;

/**
 * File: Workbook.java Note: Entity class<br /> 問題集(年度)
 */
public class Workbook {
	private int mId;
	private String mName;
	private int mWorkbookTypeId;
	private List<Item> mItems;

	public Workbook() {}

	public Workbook(int id, String name, int workbookTypeId) {
		mId = id;
		mName = name;
		mWorkbookTypeId = workbookTypeId;
	}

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

	public int getWorkbookTypeId() {
		return mWorkbookTypeId;
	}

	public void setWorkbookTypeId(int workbookTypeId) {
		this.mWorkbookTypeId = workbookTypeId;
	}

	public List<Item> getItems() {
		return mItems;
	}

	public void setItems(List<Item> items) {
		this.mItems = items;
	}
}
