/*
 * Two constants naming the latest and the ranked wrong-answer lists.
 */
package lanlatix.jp.secondarchnew.workbook;

public enum OvercomeWeaknessType {
	WRONG_ANSWER_LATELY,
	WRONG_ANSWER_RANKING
}
