/*
 * Shows a question image at full size in a dialog with no title bar. The caller passes a drawable
 * resource ID under the key "id" in the fragment arguments. onCreateDialog decodes that ID into a
 * bitmap, places it in the image view and lets the close button dismiss the dialog. onDetach
 * recycles the bitmap and clears the view, releasing the pixel memory once the fragment leaves its
 * activity.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import lanlatix.jp.secondarchnew.R;

/**
 * File: DialogFragmentZoomImage.java Note: Dialog that display zoom image for
 * each question
 */
public class DialogFragmentZoomImage extends DialogFragment {
    ImageView mIvQuestionZoom;
    Bitmap mBitmap;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Arguments must be set before the dialog is shown, because the bundle is dereferenced
        // here; a missing key reads as 0.
        int id = arguments.getInt("id");

        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, or the window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogfragment_zoom_image);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        mBitmap = BitmapFactory.decodeResource(getResources(), id, options);
        mIvQuestionZoom = dialog.findViewById(R.id.ivQuestionZoom);
        mIvQuestionZoom.setImageBitmap(mBitmap);

        View button = dialog.findViewById(R.id.btnClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }


    @Override
    public void onDetach() {
        if (mBitmap != null) {
            // The bitmap is recycled and then removed from the view, so the view never tries to
            // draw a recycled bitmap.
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mIvQuestionZoom != null) {
            mIvQuestionZoom.setImageDrawable(null);
        }
        super.onDetach();
    }
}
