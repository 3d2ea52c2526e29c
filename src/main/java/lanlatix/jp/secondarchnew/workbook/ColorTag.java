package lanlatix.jp.secondarchnew.workbook;

/**
 * File: ColorTag.java
 * The color tags available for users to tag items as.
 */

public enum ColorTag {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes any value stored by
     * ordinal.
     */
    GREY, RED, YELLOW, BLUE;
}
