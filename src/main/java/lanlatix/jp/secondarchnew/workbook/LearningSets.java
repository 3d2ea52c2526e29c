/*
 * Wraps one list of LearningSet objects; the setter keeps the given reference.
 */
package lanlatix.jp.secondarchnew.workbook;

import java.util.List;

public class LearningSets {
	private List<LearningSet> mList;

	public List<LearningSet> getList() {
		return mList;
	}

	public void setList(List<LearningSet> list) {
		mList = list;
	}
}
