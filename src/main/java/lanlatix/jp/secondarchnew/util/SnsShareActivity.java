/*
 * Lets the user share the app's store link through social apps, and a static check decides when to
 * show this screen at all. Each share button first tests whether its target package is installed.
 * If it is, the button launches that app with the share text and sets the shared flag in default
 * SharedPreferences; if not, it opens the target's store page. The decline button pushes the next
 * launch-count threshold forward by the interval. checkIfShowAskForSnsShare compares that
 * threshold with the launch count kept by Utils, so both classes use the same preference file.
 */
package lanlatix.jp.secondarchnew.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;

public class SnsShareActivity extends AppCompatActivity {

    // sns配列内のid
    final private int GMAIL_ID = 0;
    final private int LINE_ID = 1;
    final private int FACEBOOK_ID = 2;
    final private int TWITTER_ID = 3;

    // sp key
    private static String SP_KEY_SNS_SHARED_ALREADY = "SP_KEY_SNS_SHARED_ALREADY";
    private static String SP_KEY_NEXT_COUNT_TO_SHOW_SNS_SHARE = "SP_KEY_NEXT_COUNT_TO_SHOW_SNS_SHARE";

    // sp value
    private static int INTERVAL_LAUNCH_COUNT_TO_SHOW_SNS_SHARE = 30;

    final private String[] sharePackages = {"com.google.android.gm", "jp.naver.line.android", "com.facebook.katana", "com.twitter.android"}; // gmail, line, facebook, twitter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_share);

        // facebook
        Button btnFacebook = findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShareAppInstall(FACEBOOK_ID)) {
                    // URLスキーム 基本のインテント
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage(sharePackages[FACEBOOK_ID]);
                    intent.setType("text/plain");
                    // This target receives only the store URL, without the share text the other
                    // buttons add.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(intent);
                    // The flag is saved right after startActivity returns, which means the share
                    // app was opened, not that the user posted anything.
                    saveInSPAlreadySnsShared(getApplicationContext());
                } else {
                    shareAppDl(FACEBOOK_ID);
                }
            }
        });

        // Twitter
        Button btnTwitter = findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShareAppInstall(TWITTER_ID)) {
                    // URLスキーム 基本のインテント
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage(sharePackages[TWITTER_ID]);
                    intent.setType("image/png");
                    // The store link follows the share text and the app name, wrapped in
                    // parentheses.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getString(R.string.app_name) + "(https://play.google.com/store/apps/details?id=" + getPackageName() + ")");
                    startActivity(intent);
                    saveInSPAlreadySnsShared(getApplicationContext());
                } else {
                    shareAppDl(TWITTER_ID);
                }


            }
        });

        // LINE ボタン
        Button btnLine = findViewById(R.id.btnLine);
        btnLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // URLスキームでの起動
                if(isShareAppInstall(LINE_ID)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW); // VIEWは表示しかしないときに
                    // ACTION_VIEW with the target's own URI scheme carries the text inside the URI
                    // itself, so no package or extra is set.
                    intent.setData(Uri.parse("line://msg/text/" + getString(R.string.share_text) + getString(R.string.app_name) + "(https://play.google.com/store/apps/details?id=" + getPackageName() + ")"));
                    startActivity(intent);
                    saveInSPAlreadySnsShared(getApplicationContext());
                } else {
                    shareAppDl(LINE_ID);
                }
            }
        });

        // No Share ボタン
        Button btnNoShare = findViewById(R.id.btnNoShare);
        btnNoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sp情報を更新して次の表示機会を設ける -> 30回のインターバルを置く
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // With nothing stored, the default 30 plus the interval 30 stores 60, and a second
                // decline stores 90. The step is added to the old threshold, not to the current
                // launch count. So after 100 launches a first decline stores 60, which is still
                // below 100, and the prompt qualifies again on the next check.
                int nextSnsShareTimeCount = sp.getInt(SP_KEY_NEXT_COUNT_TO_SHOW_SNS_SHARE, INTERVAL_LAUNCH_COUNT_TO_SHOW_SNS_SHARE);
                int nextTimeCount = nextSnsShareTimeCount + INTERVAL_LAUNCH_COUNT_TO_SHOW_SNS_SHARE;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(SP_KEY_NEXT_COUNT_TO_SHOW_SNS_SHARE, nextTimeCount);
                // commit writes synchronously, so the new threshold is stored before finish()
                // closes the screen.
                editor.commit();

                // 終了
                finish();
            }
        });
    }

    // シェアアプリのインストールチェック
    private Boolean isShareAppInstall(int fromId) {
        Boolean isInstalled;

        try {
            // Throws NameNotFoundException when no package with that name is installed; only that
            // exception maps to false.
            getPackageManager().getApplicationInfo(sharePackages[fromId], PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return  isInstalled;
    }

    // シェアアプリのダウンロードロジック
    private void shareAppDl(int fromId) {
        Uri uri = Uri.parse("market://details?id=" + sharePackages[fromId]);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(myIntent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // sns share済みのflagをspに保存
    private void saveInSPAlreadySnsShared(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_SNS_SHARED_ALREADY, true);
        editor.commit();
    }

    // check if already shared - spから持ってくる
    private static boolean checkIfAlreadySnsShared(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAlreadySnsShared = sp.getBoolean(SP_KEY_SNS_SHARED_ALREADY, false); // 1つ目の引数のKey値がない場合に、取得するデータ
        return isAlreadySnsShared;
    }

    // # ask share ロジック - 上記メソッドも使用
    public static boolean checkIfShowAskForSnsShare(Context context) {
        // sp共通で使う
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // シェア済みか確認
        if(checkIfAlreadySnsShared(context)) {
            return false; // シェアしていれば出さない
        }

        // 次に表示する起動回数の取得 初期値は30回
        int nextCountToShowSnsShare = sp.getInt(SP_KEY_NEXT_COUNT_TO_SHOW_SNS_SHARE, INTERVAL_LAUNCH_COUNT_TO_SHOW_SNS_SHARE);

        // 起動回数カウントと検算
        int launchCount = Utils.getLaunchCountInSP(context);

        // The comparison is strict: with the default 30, launch 30 returns false and launch 31
        // returns true. The count only grows through Utils.addLaunchCountInSP, and while it stays
        // 0 this returns false.
        return nextCountToShowSnsShare < launchCount;
    }
}
