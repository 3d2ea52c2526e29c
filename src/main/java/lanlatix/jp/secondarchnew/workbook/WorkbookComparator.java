/*
 * Orders workbooks by id in descending order, so that sorting puts the highest id first.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.util.Comparator;

public class WorkbookComparator implements Comparator<Workbook> {
	
	@Override
	public int compare(Workbook lhs, Workbook rhs) {
		int lhsId = lhs.getId();
		int rhsId = rhs.getId();
		
        if (lhsId < rhsId) {
            return 1;
        }
        else if (lhsId == rhsId) {
            return 0;
        }
        else {
            return -1;
        }
	}
}
