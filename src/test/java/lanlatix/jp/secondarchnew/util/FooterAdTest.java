/*
 * Drives the memory-card and item screens under Robolectric and checks three things: which footer
 * ad each page shows, which counter and click requests reach a local AdServer, and that nothing
 * shows when the ad list could not be fetched. The JVM properties http.proxyHost and
 * http.proxyPort send the app's plain HTTP requests to the server. They must be set before the
 * activity that loads the list is built, and they are cleared, with the server stopped, in the
 * finally block. Every action goes through click or drain before shows reads visibility, because
 * the ad work runs in AsyncTasks whose results arrive on the main looper.
 */
package lanlatix.jp.secondarchnew.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.memory.MemoryItemActivity;
import lanlatix.jp.secondarchnew.workbook.ItemActivity;
import lanlatix.jp.secondarchnew.workbook.LearningSet;
import lanlatix.jp.secondarchnew.workbook.LearningSetModeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FooterAdTest {
    /**
     * Counter path prefix; the ad's index is appended, so C + 0 is the count request for the first
     * ad.
     */
    private static final String C = "/redirectad/counter_new.php?app=secondarch&ad_num=";
    /**
     * Click path prefix, suffixed with the same ad index as C.
     */
    private static final String K = "/redirectad/click_new.php?app=secondarch&ad_num=";

    // AdList is process-wide and stays loaded, so the run without a server comes first in one test
    @Test
    public void pagesShowTheirSlotsAdCountPagesAndClicksAndShowNothingWithoutServer() throws Exception {
        // Written with commit so the value is stored before the first activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ITEM_TYPE_CHECKED", "2,3").commit();
        // 3. no server (ads.example -> 127.0.0.1:80, refused): no ad, nothing fails
        MemoryItemActivity m = Robolectric.buildActivity(MemoryItemActivity.class).setup().get();
        // Lets the refused list request finish and post its result before anything is checked.
        drain();
        click(m, R.id.btn_mNext);
        // The failed fetch leaves the process-wide list unset, which is why the server run below
        // can still load it.
        assertFalse(AdList.getInstance().isSet());
        shows(m, R.id.m_ivFooterAd, R.id.m_layoutAd, false, false);

        // Three entries: an own-image ad with a landing URL, an ADMOB banner, and an own-image ad
        // whose URL is empty.
        AdServer server = new AdServer("[{\"type\":\"FLEX\",\"url\":\"http://ads.example/lp\",\"image\":\"http://ads.example/a.png\"},"
                + "{\"type\":\"ADMOB\",\"url\":\"http://ads.example/g\"},{\"type\":\"FLEX\",\"url\":\"\",\"image\":\"http://ads.example/a.png\"}]", 13, 7);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy is the server's own port, so every http URL in the ad JSON is answered by it.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            // memory cards: page 0 loads the list, then page 1 = ADMOB, page 0 = own image
            m = Robolectric.buildActivity(MemoryItemActivity.class).setup().get();
            drain();
            assertEquals(11, AdList.getInstance().getAds().size());
            click(m, R.id.btn_mNext);
            shows(m, R.id.m_ivFooterAd, R.id.m_layoutAd, false, true);
            click(m, R.id.btn_mPrevious);
            shows(m, R.id.m_ivFooterAd, R.id.m_layoutAd, true, false);
            click(m, R.id.m_ivFooterAd);
            assertEquals("http://ads.example/lp", shadowOf(m).getNextStartedActivity().getDataString());
            // Each shown page sends one counter hit for its ad index, and the tap adds one click
            // hit, in this order: page 0, page 1, page 0 again, then the click on ad 0.
            assertEquals(Arrays.asList(C + 0, C + 1, C + 0, K + 0), server.hits);
            // Cleared so the item screen's hits are compared starting from empty.
            server.hits.clear();

            // items: page 0 = own image (tap it), page 1 = ADMOB, page 2 = empty URL
            DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
            db.openForWrite();
            // Saves a learning set from workbook 2 and passes its id in the intent under the key
            // ItemActivity reads.
            long id = db.saveLearningSet(new LearningSet(db.getAllItemsWithAllMembersByWorkbookId(2),
                    0, LearningSetModeType.VERSION, 2, false, false));
            db.close();
            ItemActivity a = Robolectric.buildActivity(ItemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ItemActivity.class).putExtra("INTENT_KEY_LEARNING_SET_ID", (int) id)).setup().get();
            shows(a, R.id.ivFooterAd, R.id.layoutAd, true, false);
            // The tap on the own image opens its landing URL and sends click hit K + 0.
            click(a, R.id.ivFooterAd);
            assertEquals("http://ads.example/lp", shadowOf(a).getNextStartedActivity().getDataString());
            // Taps the given number of options from the first, then goes to the next page.
            answerAndGoNext(a, 1);
            shows(a, R.id.ivFooterAd, R.id.layoutAd, false, true);
            answerAndGoNext(a, 2);
            shows(a, R.id.ivFooterAd, R.id.layoutAd, false, false);
            // The empty-URL image ad on page 2 is still counted (C + 2), but it shows neither
            // view.
            assertEquals(Arrays.asList(C + 0, K + 0, C + 1, C + 2), server.hits);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /**
     * Finds the option container inside the fragment now in R.id.main, clicks its first taps
     * children, then presses Go Next and drains.
     */
    private static void answerAndGoNext(ItemActivity a, int taps) throws Exception {
        ViewGroup options = a.getFragmentManager().findFragmentById(R.id.main).getView()
                .findViewById(R.id.linearOptionContainer);
        for (int i = 0; i < taps; i++) options.getChildAt(i).performClick();
        click(a, R.id.btnGoNext);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        drain();
    }

    /**
     * Each view must be exactly VISIBLE or GONE as expected. For a shown image, the drawable must
     * be a BitmapDrawable 13 pixels wide, or the cast or the width check fails.
     */
    private static void shows(Activity a, int image, int banner, boolean isImage, boolean isBanner) {
        ImageView iv = a.findViewById(image);
        assertEquals(isImage ? View.VISIBLE : View.GONE, iv.getVisibility());
        assertEquals(isBanner ? View.VISIBLE : View.GONE, a.findViewById(banner).getVisibility());
        if (isImage) assertEquals(13, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
    }

    // AsyncTasks run one by one on SERIAL_EXECUTOR: wait until the queued ones are done, then post
    // their results (twice: the list's result starts the image loads)
    private static void drain() throws Exception {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // Queued behind every pending task on the serial executor, so the latch opens only
            // after those tasks have run.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Runs the results those tasks posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
