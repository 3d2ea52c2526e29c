/*
 * Holds one snapshot of overall study counts: total items, distinct correct and wrong answers, and
 * how many items carry each colour tag. All fields stay 0 until setMembers loads them from the
 * database in a single read session.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Context;

import lanlatix.jp.secondarchnew.util.DBAdapter;

public class Statistic {

  private int mAllItemNum;
  private int mWrongUserAnswerNum;
  private int mCorrectUserAnswerNum;
  private int mRedTagNum;
  private int mYellowTagNum;
  private int mBlueTagNum;
  
  public int getAllItemNum() {
    return mAllItemNum;
  }
  public int getWrongUserAnswerNum() { return mWrongUserAnswerNum; }
  public int getCorrectUserAnswerNum() { return mCorrectUserAnswerNum; }
  /**
   * The answered count is the sum of the two distinct counts. For example, 12 correct plus 5 wrong
   * gives 17.
   */
  public int getUserAnswerNum() {
    return mCorrectUserAnswerNum + mWrongUserAnswerNum;
  }
  public int getRedTagNum() {
    return mRedTagNum;
  }
  public int getYellowTagNum() {
    return mYellowTagNum;
  }
  public int getBlueTagNum() {
    return mBlueTagNum;
  }

  /**
   * Opens and closes its own read connection, so each call refreshes every count at once. The
   * getters return whatever the last call loaded.
   */
  public void setMembers(Context context) {
    DBAdapter dbAdapter = new DBAdapter(context);
    dbAdapter.openForRead();
    mAllItemNum = dbAdapter.getItemsRowCount();
    mCorrectUserAnswerNum = dbAdapter.getCorrectUserAnswerNumWithoutDuplicate();
    mWrongUserAnswerNum = dbAdapter.getWrongUserAnswerNumWithoutDuplicate();
    mRedTagNum = dbAdapter.getColorTagNumByColorTag(ColorTag.RED);
    mYellowTagNum = dbAdapter.getColorTagNumByColorTag(ColorTag.YELLOW);
    mBlueTagNum = dbAdapter.getColorTagNumByColorTag(ColorTag.BLUE);
    dbAdapter.close();
  }
}
