/*
 * Groups static helpers: dp-to-pixel conversion, a launch counter kept in default
 * SharedPreferences, and a check that every stored item image name maps to a drawable resource.
 * The counter is incremented with addLaunchCountInSP and read back with getLaunchCountInSP, which
 * SnsShareActivity uses to time its prompt.
 */
package lanlatix.jp.secondarchnew.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.workbook.Item;
import lanlatix.jp.secondarchnew.workbook.Workbook;

import java.lang.reflect.Field;
import java.util.List;

public class Utils {

    // SP key
    private static String SP_KEY_LAUNCH_COUNT = "SP_KEY_LAUNCH_COUNT";

    // DP の PX変更メソッド
    public static int getPxByDP(Context context, int dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * scale + 0.5f);
    }

    // Launch count をspに保存
    public static void addLaunchCountInSP(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as 0, so the first call stores 1. commit writes synchronously, so a
        // read right after sees the new value.
        int currentLaunchCount = sp.getInt(SP_KEY_LAUNCH_COUNT, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_LAUNCH_COUNT, currentLaunchCount + 1);
        editor.commit();
    }

    // launch count get
    public static int getLaunchCountInSP(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(SP_KEY_LAUNCH_COUNT, 0);
    }



    // # CS # check all image file -> 出ないと落ちる
    public static void checkAllImage(Context context) {
        boolean isImageError = false;

        // db open
        DBAdapter dbAdapter = new DBAdapter(context);
        // Opened for reading before the queries and closed only after every workbook has been
        // checked.
        dbAdapter.openForRead();

        // 全demoWorkbookをwbIdで集める
        List<Workbook> wbLs = dbAdapter.getAllWorkbookWithoutItems();
        // 各wbIdでitemを抽出、その中で画像確認
        for (Workbook wb : wbLs) {
            // itemを抽出
                List<Item> itemLs = dbAdapter.getAllItemsWithAllMembersByWorkbookId(wb.getId());
            // 各itemのimg Nameに対して画像が存在しているかを確認
                for(Item itm : itemLs) {
                    // Names that are null or three characters or shorter count as having no image
                    // and are skipped without a toast.
                    if(itm.getImgFileName() == null || itm.getImgFileName().length() <=3) { // 画像名が入っていなかったら
                        continue;
                    } else {
                        // Only names that passed the length check reach the extension cut below.
                        // "fig_1.png" becomes fig_1, while a name with no dot makes lastIndexOf
                        // return -1, so substring throws outside the try.
                        Log.d("checkAllImage", itm.getImgFileName());
                    }
                  // 画像名から拡張子を除く - drawable nameは拡張子なし
                  String imgName = itm.getImgFileName().substring(0, itm.getImgFileName().lastIndexOf("."));
                  // drawableのリソースIDを名前から取り出せるかを試す
                    try {
                        // getField looks up the generated R.drawable constant by name, and getInt
                        // reads it as a static field. A missing name throws NoSuchFieldException
                        // into the catch.
                        Field field = R.drawable.class.getField(imgName);
                        field.getInt(null);
                    } catch (Exception e) {
                        // 画像名はあるが、画像がないitemのcatch
                        Toast.makeText(context, "Missing image", Toast.LENGTH_LONG).show();
                        Log.d("missingImage", itm.getImgFileName());
                        // Each missing image shows its own toast; the flag only decides whether
                        // the final all-clear toast appears.
                        isImageError = true;
                    }
                }
        }
        // db close
        dbAdapter.close();

        // 画像エラーがない場合
        if(!isImageError) {
            Toast.makeText(context, "No image error", Toast.LENGTH_LONG).show();
        }
    }
}
