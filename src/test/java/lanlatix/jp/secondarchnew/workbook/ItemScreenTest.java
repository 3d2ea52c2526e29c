/*
 * Exercises the question screen and Item's answer logic. The tests cover marking and saving
 * answers, moving by buttons and swipes, resuming, the picture zoom dialog, and the menu actions
 * for sound, text size, home, bug report and result. start saves a learning set of the given item
 * ids and opens it through open. open, tap, click and fling each idle the main looper afterwards,
 * so assertions see the UI updates they posted. answer reads the saved UserAnswer back from the
 * database.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlatix.jp.secondarchnew.MainActivityWithoutMenu;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // 学習セットをDBに保存し、その問題画面を開く(LearningSetDetailActivityと同じ手順)
    private ItemActivity start(int... ids) {
        DBAdapter db = new DBAdapter(app);
        db.openForWrite();
        List<Item> items = new ArrayList<>();
        for (int id : ids) items.add(db.getItemById(id));
        // Set saved in VERSION mode for workbook 1, timestamped now.
        long id = db.saveLearningSet(new LearningSet(items, System.currentTimeMillis(), LearningSetModeType.VERSION, 1, false, false));
        db.close();
        // saveLearningSet returns a long, but the intent extra is read as an int.
        return open((int) id);
    }

    private ItemActivity open(int lsId) {
        Intent i = new Intent(app, ItemActivity.class).putExtra("INTENT_KEY_LEARNING_SET_ID", lsId);
        ItemActivity a = Robolectric.buildActivity(ItemActivity.class, i).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View opt(ItemActivity a, int num) {
        // num is 1-based: option 1 is child 0 of the container.
        return ((ViewGroup) a.findViewById(R.id.linearOptionContainer)).getChildAt(num - 1);
    }

    private static void tap(ItemActivity a, int... nums) {
        for (int n : nums) opt(a, n).performClick();
        idle();
    }

    private static void click(ItemActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static int vis(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static int vis(ItemActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String title(ItemActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Down, a move to halfway, then up at dx, 40 ms in all on the same row. In the tests, dx =
     * -250 goes to the next question and +250 to the previous one.
     */
    private static void fling(ItemActivity a, float dx) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
        idle();
    }

    private UserAnswer answer(int itemId, int lsId) {
        DBAdapter db = new DBAdapter(app);
        db.openForRead();
        UserAnswer ua = db.getUserAnswerByItemIdAndLearningSetId(itemId, lsId);
        db.close();
        return ua;
    }

    @Test
    public void answeringMarksSavesAndMovesByButtonsAndSwipe() {
        ItemActivity a = start(1, 2);
        int ls = a.getIntent().getIntExtra("INTENT_KEY_LEARNING_SET_ID", 0);
        assertEquals("問題 1 / 2", title(a));
        // Before the first answer neither arrow shows and the explanation stays hidden.
        assertEquals(View.INVISIBLE, vis(a, R.id.btnGoNext));
        assertEquals(View.INVISIBLE, vis(a, R.id.btnGoPrevious));
        assertEquals(View.GONE, vis(a, R.id.linearExplanation));

        // 単一正解の問題(正解2)に1で誤答
        tap(a, 1);
        // A wrong answer shows the red cross and marks the tapped option wrong, and the correct
        // option 2 gets no mark.
        assertEquals(View.VISIBLE, vis(a, R.id.imgRedCross));
        assertEquals(View.VISIBLE, vis(opt(a, 1), R.id.ivSmallResultWrong));
        assertEquals(View.GONE, vis(opt(a, 2), R.id.ivSmallResultCorrect));
        assertEquals(View.VISIBLE, vis(a, R.id.linearExplanation));
        assertEquals(View.VISIBLE, vis(a, R.id.btnGoNext));
        // The answer is saved at once as [1], marked incorrect.
        assertEquals(Arrays.asList(1), answer(1, ls).getAnswerNums());
        assertFalse(answer(1, ls).getIsCorrect());
        // 初回の回答だけ説明ダイアログ
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals(app.getString(R.string.answer_explanation_message),
                shadowOf(first).getMessage().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(first.isShowing());

        click(a, R.id.btnGoNext);
        assertEquals("問題 2 / 2", title(a));
        assertEquals(View.VISIBLE, vis(a, R.id.btnGoPrevious));
        // 2つ正解の問題(1,3): 選び直し、1つ目だけでは未完了
        tap(a, 1, 1, 3);
        assertEquals(View.INVISIBLE, vis(a, R.id.btnGoNext));
        tap(a, 1);
        assertEquals(View.VISIBLE, vis(a, R.id.imgGreenCircle));
        assertEquals(View.VISIBLE, vis(opt(a, 1), R.id.ivSmallResultCorrect));
        assertEquals(View.VISIBLE, vis(opt(a, 3), R.id.ivSmallResultCorrect));
        assertTrue(answer(2, ls).getIsCorrect());
        // The second answer opens no new dialog; the latest is still the first-answer one.
        assertSame(first, ShadowDialog.getLatestDialog());

        click(a, R.id.btnGoPrevious);
        assertEquals("問題 1 / 2", title(a));
        // Leftward fling moves forward and rightward moves back.
        fling(a, -250);
        assertEquals("問題 2 / 2", title(a));
        fling(a, 250);
        assertEquals("問題 1 / 2", title(a));

        // 最後に回答した問題から再開
        assertEquals("問題 2 / 2", title(open(ls)));
    }

    @Test
    public void tappingThePictureOpensTheZoomDialogAndCloseClosesIt() {
        ItemActivity a = start(3);
        click(a, R.id.imgQuestion);
        DialogFragmentZoomImage zoom = (DialogFragmentZoomImage) a.getFragmentManager().findFragmentByTag("");
        // The fragment gets the drawable resource id in its "id" argument.
        assertEquals(R.drawable.q_fig_1, zoom.getArguments().getInt("id"));
        Dialog d = zoom.getDialog();
        assertTrue(d.isShowing());
        assertNotNull(((android.widget.ImageView) d.findViewById(R.id.ivQuestionZoom)).getDrawable());
        d.findViewById(R.id.btnClose).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void menuSoundTextSizeHomeResultAndBugReport() {
        // Any data source gets empty media info, and the create listener records each player's
        // shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, s) -> played.add(s));
        ItemActivity a = start(1, 3, 2);
        int ls = a.getIntent().getIntExtra("INTENT_KEY_LEARNING_SET_ID", 0);

        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menuGoResult).isVisible());
        // The two volume toggles surround the answers to items 1 and 3, and the test expects
        // exactly two players: wrong, then correct.
        shadowOf(a).clickMenuItem(R.id.menuVolume);
        tap(a, 1);
        click(a, R.id.btnGoNext);
        tap(a, 4);
        shadowOf(a).clickMenuItem(R.id.menuVolume);
        click(a, R.id.btnGoNext);
        tap(a, 1, 3);
        assertEquals(2, played.size());
        assertEquals(R.raw.wrong, played.get(0).getSourceResId());
        assertEquals(R.raw.correct, played.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, played.get(1).getState()); // 再生し終わると解放される

        // 文字サイズは6〜38の範囲
        TextView q = a.findViewById(R.id.tv_question);
        for (int i = 0; i < 6; i++) shadowOf(a).clickMenuItem(R.id.menuUpTextSize);
        assertEquals(38f, q.getTextSize(), 0.1);
        for (int i = 0; i < 10; i++) shadowOf(a).clickMenuItem(R.id.menuDownTextSize);
        assertEquals(6f, q.getTextSize(), 0.1);
        // The final size is also stored under TEXTSIZE_SHAREPRE.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("TEXTSIZE_SHAREPRE", 0));

        // 未完了ならホームへ戻る前に確認
        shadowOf(a).clickMenuItem(R.id.goHome);
        // Confirming the dialog leaves the unfinished set for the main menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivityWithoutMenu.class.getName(), home.getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.menuBugReport);
        Intent bug = shadowOf(a).getNextStartedActivity();
        // The report intent carries the id of the question on screen, item 2.
        assertEquals(2, bug.getIntExtra("QUESTION_ID", 0));
        BugReportActivity b = Robolectric.buildActivity(BugReportActivity.class, bug).setup().get();
        assertEquals("令和元年", ((TextView) b.findViewById(R.id.yearText)).getText().toString());
        assertEquals("2", ((TextView) b.findViewById(R.id.numberText)).getText().toString());

        // 最後の問題の次で完了、再び開くと結果画面メニューが出る
        click(a, R.id.btnGoNext);
        assertEquals(ResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ItemActivity done = open(ls);
        // Once the set is finished, the result menu item shows; it was hidden while the set was
        // unfinished.
        assertTrue(shadowOf(done).getOptionsMenu().findItem(R.id.menuGoResult).isVisible());
        shadowOf(done).clickMenuItem(R.id.menuGoResult);
        Intent result = shadowOf(done).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(ls, result.getIntExtra("INTENT_KEY_LEARNING_SET_ID", 0));
        // For a finished set, home starts the main menu with no confirmation dialog.
        shadowOf(done).clickMenuItem(R.id.goHome);
        assertEquals(MainActivityWithoutMenu.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerIsFinishedByCountAndCorrectOnlyWithAllCorrectNumbers() {
        DBAdapter db = new DBAdapter(app);
        db.openForRead();
        Item single = db.getItemWithAllMemberById(1, 0), two = db.getItemWithAllMemberById(2, 0),
                wrong = db.getItemWithAllMemberById(2, 0);
        db.close();
        assertFalse(single.isFinishedAnswer());
        assertFalse(single.isAnsweredCorrectly());
        // Item 1 needs one answer, and 2 is correct.
        single.addUserAnswerNum(2, 0);
        assertTrue(single.isFinishedAnswer() && single.isAnsweredCorrectly());
        // Item 2 needs two answers: one leaves it unfinished, and 3 then 1 is correct whatever the
        // order.
        two.addUserAnswerNum(3, 0);
        assertFalse(two.isFinishedAnswer());
        two.addUserAnswerNum(1, 0);
        assertTrue(two.isFinishedAnswer() && two.isAnsweredCorrectly());
        // Two answers finish item 2 even when wrong, and 1 with 2 is not the correct pair.
        wrong.addUserAnswerNum(1, 0);
        wrong.addUserAnswerNum(2, 0);
        assertTrue(wrong.isFinishedAnswer());
        assertFalse(wrong.isAnsweredCorrectly());
    }
}
