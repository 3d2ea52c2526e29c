/*
 * Value holder for one item type's statistics: its item count and its distinct correct and wrong
 * answer counts, filled in by the activity and read by the list adapter.
 */
package lanlatix.jp.secondarchnew.workbook;

public class StatisticByItemType {
  private ItemType mItemType;
  private int mItemsNum;
  private int mCorrectNum;
  private int mWrongNum;

  public ItemType getItemType() {
    return mItemType;
  }

  public void setItemType(ItemType itemType) {
    mItemType = itemType;
  }

  public int getItemsNum() {
    return mItemsNum;
  }

  public void setItemsNum(int itemsNum) {
    mItemsNum = itemsNum;
  }

  public int getCorrectNum() {
    return mCorrectNum;
  }

  public void setCorrectNum(int correctNum) {
    mCorrectNum = correctNum;
  }

  public int getWrongNum() {
    return mWrongNum;
  }

  public void setWrongNum(int wrongNum) {
    mWrongNum = wrongNum;
  }
}
