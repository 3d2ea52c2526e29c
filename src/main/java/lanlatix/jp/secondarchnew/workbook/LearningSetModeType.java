/*
 * Selects which source of items the learning-set screens load, paired with an id.
 */
package lanlatix.jp.secondarchnew.workbook;

public enum LearningSetModeType {
	VERSION,
	ITEM_TYPE,
	OVERCOME_WEAKNESS,
	COLOR_TAG,
}
