package lanlatix.jp.secondarchnew.workbook;

/**
 * Callback invoked when a color tag image in the list view is clicked,
 * passing the color tag and the question number.
 */

public interface IColorTagSelectOnListViewToShowDialog {
    /**
     * The question number is passed alongside the tag so the handler knows which row was clicked.
     */
    void colorTagImgToShowDialogOnClick(ColorTag colorTag, int questionNum);
}
