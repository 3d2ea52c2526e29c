/*
 * Value holder for one workbook's statistics: its item count and its distinct correct and wrong
 * answer counts, assembled per workbook by the version statistics screen.
 */
package lanlatix.jp.secondarchnew.workbook;

public class StatisticByWorkbookVersion {
  private Workbook mWorkbook;
  private int mItemsNum;
  private int mCorrectNum;
  private int mWrongNum;

  public Workbook getWorkbook() {
    return mWorkbook;
  }

  public void setWorkbook(Workbook workbook) {
    mWorkbook = workbook;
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
