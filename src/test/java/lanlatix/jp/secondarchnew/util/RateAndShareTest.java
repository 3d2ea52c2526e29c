/*
 * Checks when leaving a finished learning set opens the rate prompt or the share prompt, based on
 * the launch count kept in SharedPreferences. launchUntil raises that count, and result saves a
 * finished set and opens its ResultActivity. back and home leave the result screen by the back key
 * or the home menu, then return whatever intent was started. The tests show these steps: no prompt
 * at 20 launches, the rate prompt at 21, the share prompt at 31 after Later, the rate prompt again
 * at 41, and only the share prompt after Rate. The third test installs two share targets in the
 * shadow package manager and checks each share button's intent, as well as the 30-launch wait
 * after No Share.
 */
package lanlatix.jp.secondarchnew.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import lanlatix.jp.secondarchnew.MainActivityWithoutMenu;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.SecondActivity;
import lanlatix.jp.secondarchnew.workbook.LearningSet;
import lanlatix.jp.secondarchnew.workbook.LearningSetModeType;
import lanlatix.jp.secondarchnew.workbook.ResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // 起動回数をnまで上げる(1回目はランチャーからの本物の起動)
    private void launchUntil(int n) {
        // Only the first launch goes through SecondActivity with the launcher intent; later counts
        // are added directly, and an n at or below the current count changes nothing.
        if (Utils.getLaunchCountInSP(app) == 0) {
            Robolectric.buildActivity(SecondActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        }
        while (Utils.getLaunchCountInSP(app) < n) Utils.addLaunchCountInSP(app);
    }

    private ResultActivity result() {
        DBAdapter db = new DBAdapter(app);
        db.openForWrite();
        // Builds a learning set from workbook 1's items and marks it finished, so the activity
        // shows results.
        LearningSet ls = new LearningSet(db.getAllItemsWithAllMembersByWorkbookId(1), 1L,
                LearningSetModeType.VERSION, 1, false, false);
        int id = (int) db.saveLearningSet(ls);
        db.updateLearningSetIsFinished(id, true, 1);
        db.close();
        Intent i = new Intent(app, ResultActivity.class).putExtra("INTENT_KEY_LEARNING_SET_ID", id);
        return Robolectric.buildActivity(ResultActivity.class, i).setup().get();
    }

    // 結果画面で戻るを押して、開いた画面のインテント(なければnull)
    private Intent back() {
        ResultActivity a = result();
        // Sends the back key straight to onKeyDown, not through view dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Null when back started nothing, which is how the first test sees "no prompt".
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent home() {
        ResultActivity a = result();
        shadowOf(a).clickMenuItem(R.id.goHome);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    private <T extends Activity> T open(Intent i, Class<T> c) {
        // Checks the intent targets c before building that activity from it.
        assertEquals(c.getName(), cls(i));
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void resultBackAndHomeOpenRatingOnlyPastTheLaunchCount() {
        // At 20 launches neither way out shows the rate prompt, and home goes to the main menu
        // with FLAG_ACTIVITY_CLEAR_TOP.
        launchUntil(20);
        assertNull(back());
        Intent h = home();
        assertEquals(MainActivityWithoutMenu.class.getName(), cls(h));
        assertTrue((h.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // One more launch passes the threshold, and both back and home now open the rate prompt.
        launchUntil(21);
        assertEquals(AskForRateActivity.class.getName(), cls(back()));
        assertEquals(AskForRateActivity.class.getName(), cls(home()));
    }

    @Test
    public void laterPostponesByIntervalThenShareAndRatingNeverReturns() {
        launchUntil(21);
        AskForRateActivity rate = open(back(), AskForRateActivity.class);
        // Later closes the prompt and postpones it, so back right after shows nothing at 21.
        rate.findViewById(R.id.btnLater).performClick();
        assertTrue(rate.isFinishing());
        assertNull(back());
        launchUntil(31);
        // At 31 the postponed slot shows the share prompt instead.
        assertEquals(SnsShareActivity.class.getName(), cls(home()));

        // The rate prompt returns at 41, 20 launches after Later was pressed at 21.
        launchUntil(41);
        rate = open(back(), AskForRateActivity.class);
        rate.findViewById(R.id.btnRate).performClick();
        assertTrue(rate.isFinishing());
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the app's store page through ACTION_VIEW.
        assertEquals("market://details?id=lanlatix.jp.secondarchnew", store.getDataString());
        // After Rate, even 1000 launches bring only the share prompt, never the rate prompt again.
        launchUntil(1000);
        assertEquals(SnsShareActivity.class.getName(), cls(back()));
    }

    @Test
    public void shareSendsToInstalledAppElseStoreAndNoShareWaits30() {
        // Two share targets are installed so their buttons send to them; the third button's target
        // is left uninstalled and falls back to its store page.
        for (String p : Arrays.asList("com.twitter.android", "jp.naver.line.android")) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = p;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        launchUntil(31);
        SnsShareActivity s = Robolectric.buildActivity(SnsShareActivity.class).setup().get();
        // No Share closes the prompt and postpones it.
        s.findViewById(R.id.btnNoShare).performClick();
        assertTrue(s.isFinishing());
        // Not due at 60 but due at 61: No Share at 31 waits 30 launches.
        launchUntil(60);
        assertFalse(SnsShareActivity.checkIfShowAskForSnsShare(app));
        launchUntil(61);
        assertTrue(SnsShareActivity.checkIfShowAskForSnsShare(app));

        s = Robolectric.buildActivity(SnsShareActivity.class).setup().get();
        s.findViewById(R.id.btnFacebook).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals("market://details?id=com.facebook.katana", i.getDataString());
        // Opening the store page for an app that is not installed does not count as sharing, so
        // the prompt is still due.
        assertTrue(SnsShareActivity.checkIfShowAskForSnsShare(app));

        s.findViewById(R.id.btnTwitter).performClick();
        i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("com.twitter.android", i.getPackage());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=lanlatix.jp.secondarchnew"));
        // A real ACTION_SEND to an installed app stops the prompt from showing again.
        assertFalse(SnsShareActivity.checkIfShowAskForSnsShare(app));

        s.findViewById(R.id.btnLine).performClick();
        i = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The other installed target is reached by a VIEW intent on its own URI scheme rather than
        // by ACTION_SEND.
        assertTrue(i.getDataString().startsWith("line://msg/text/"));
    }
}
