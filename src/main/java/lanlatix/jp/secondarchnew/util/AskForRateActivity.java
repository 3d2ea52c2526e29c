/*
 * Shows a rate-the-app prompt and keeps its schedule in default SharedPreferences.
 * checkIfShowAskForRateActivity compares a stored threshold with the launch count kept by Utils.
 * Rate opens the store page and sets a flag that stops the prompt for good, while Later raises the
 * threshold by 20 launches. With nothing stored the threshold is 20, so the prompt first qualifies
 * on launch 21.
 */
package lanlatix.jp.secondarchnew.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;

/**
 * Asks the user to rate the app on its store page; "later" waits for more launches.
 */
public class AskForRateActivity extends AppCompatActivity {

    // sp key
    private static String SP_KEY_RATED_ALREADY = "SP_KEY_RATED_ALREADY";
    private static String SP_KEY_NEXT_COUNT_TO_SHOW_ASK_FOR_RATE = "SP_KEY_NEXT_COUNT_TO_SHOW_ASK_FOR_RATE";

    // sp value
    private static int INTERVAL_LAUNCH_COUNT_TO_SHOW_ASK_FOR_RATE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_rate);

        // 評価する ボタン
        Button btnRate = findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ストアのアプリページを開いて、評価済みにする
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // The flag is set as soon as the store page is started, whether or not a rating is
                // left, so checkIfShowAskForRateActivity returns false from then on.
                saveInSPAlreadyRated(getApplicationContext());
                finish();
            }
        });

        // あとで ボタン
        Button btnLater = findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sp情報を更新して次の表示機会を設ける -> インターバルを置く
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The step is added to the old threshold, not to the current launch count.
                // Example: with no stored value this reads 20 and stores 40; a second Later stores
                // 60.
                int nextRateTimeCount = sp.getInt(SP_KEY_NEXT_COUNT_TO_SHOW_ASK_FOR_RATE, INTERVAL_LAUNCH_COUNT_TO_SHOW_ASK_FOR_RATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(SP_KEY_NEXT_COUNT_TO_SHOW_ASK_FOR_RATE, nextRateTimeCount + INTERVAL_LAUNCH_COUNT_TO_SHOW_ASK_FOR_RATE);
                editor.commit();

                // 終了
                finish();
            }
        });
    }

    // 評価済みのflagをspに保存
    private void saveInSPAlreadyRated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_RATED_ALREADY, true);
        editor.commit();
    }

    // # ask rate ロジック
    public static boolean checkIfShowAskForRateActivity(Context context) {
        // Reads both values fresh on each call, so a button press here takes effect on the next
        // check.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // 評価済みなら出さない
        if (sp.getBoolean(SP_KEY_RATED_ALREADY, false)) {
            return false;
        }

        // 次に表示する起動回数の取得
        int nextCountToShowAskForRate = sp.getInt(SP_KEY_NEXT_COUNT_TO_SHOW_ASK_FOR_RATE, INTERVAL_LAUNCH_COUNT_TO_SHOW_ASK_FOR_RATE);

        // Strictly less than: with a threshold of 20, a launch count of 20 returns false and 21
        // returns true.
        return nextCountToShowAskForRate < Utils.getLaunchCountInSP(context);
    }
}
