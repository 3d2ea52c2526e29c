/*
 * Builds an alert explaining the answer screen. OK has no listener, so tapping it only dismisses
 * the dialog; when to show it is left to whoever creates the fragment.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import lanlatix.jp.secondarchnew.R;

/**
 * 初めて回答したときに一度だけ表示する、回答画面の見方の説明ダイアログ
 */
public class AnswerExplanationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.answer_explanation_title)
                .setMessage(R.string.answer_explanation_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
