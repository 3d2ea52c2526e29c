package lanlatix.jp.secondarchnew.workbook;

import java.util.Comparator;

/**
 * Orders learning sets by creation time, newest first: a set created at 2000 sorts before one at
 * 1000, and equal times compare as 0.
 */
public class LearningSetComparator implements Comparator<LearningSet> {
	@Override
	public int compare(LearningSet learningSet1, LearningSet learningSet2) {

		long createdDateTime1 = learningSet1.getCreatedDateTime();
		long createdDateTime2 = learningSet2.getCreatedDateTime();

		//降順
		if (createdDateTime1 < createdDateTime2) {
			return 1;
		} else if (createdDateTime1 == createdDateTime2) {
			return 0;
		} else {
			return -1;
		}

	}
}
