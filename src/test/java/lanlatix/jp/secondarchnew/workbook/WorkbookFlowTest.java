/*
 * Drives the workbook screens end to end under Robolectric and checks what they show and what
 * DBAdapter stores. Helpers start from a new MainActivityWithoutMenu, click a panel or row, take
 * the Intent the screen asked to start, check its target class and build that activity from it.
 * play creates a set from the first version row and clicks answer options. Later tests read the
 * detail, result, continue and statistics screens against those answers. Each db call opens a
 * writable DBAdapter for one query and closes it. The last tests write UserAnswer and LearningSet
 * rows directly to check counting rules and save/load round trips.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import lanlatix.jp.secondarchnew.MainActivityWithoutMenu;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkbookFlowTest {

    /**
     * Runs one second of virtual time on the paused main looper, so posted and delayed UI work
     * runs before the next assertion reads a view or dialog.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Fails at once if the previous screen launched a different class, then creates, starts and
     * resumes the activity with that exact intent.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Returns the next intent the activity asked Robolectric to start; if none was started, open
     * fails on the null intent.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Each call builds a new home screen, so earlier screens in the same test don't affect which
     * intent is picked up.
     */
    private static <T extends Activity> T home(int panel, Class<T> c) {
        MainActivityWithoutMenu home = Robolectric.buildActivity(MainActivityWithoutMenu.class).setup().get();
        home.findViewById(panel).performClick();
        return open(c, next(home));
    }

    /** 新しく学習 > 指定の行 > 詳細画面 */
    private static LearningSetDetailActivity detail(int section, int row) {
        // The section id is a container whose row-th child is the clickable entry for one
        // learning-set source.
        SelectLearningSetModeActivity s = home(R.id.layoutNewLearning, SelectLearningSetModeActivity.class);
        ((ViewGroup) s.findViewById(section)).getChildAt(row).performClick();
        return open(LearningSetDetailActivity.class, next(s));
    }

    /**
     * The count bar is set before pressing start, so count becomes the set's size; tests confirm
     * this through titles such as "問題 1 / 1".
     */
    private static ItemActivity start(LearningSetDetailActivity d, int count) {
        ((SeekBar) d.findViewById(R.id.seekBarItemsNumToAnswer)).setProgress(count);
        d.findViewById(R.id.btnStartWithAboveSetting).performClick();
        return open(ItemActivity.class, next(d));
    }

    /** 令和2年(問題4,5,6)の先頭count問の学習セットを作り、順に回答する */
    private static ItemActivity play(int count, int[]... answers) {
        // answers[i] holds 1-based option positions for the i-th item, and every listed position
        // is clicked. For example, {1, 2} selects two options on one item.
        ItemActivity a = start(detail(R.id.linearVersion, 0), count);
        for (int i = 0; i < answers.length; i++) {
            // The first item is already on screen after opening, so goNext runs only between
            // answers. The last item stays open, and a caller can press goNext itself to reach the
            // result screen.
            if (i > 0) goNext(a);
            ViewGroup options = a.findViewById(R.id.linearOptionContainer);
            for (int n : answers[i]) options.getChildAt(n - 1).performClick();
            idle();
        }
        return a;
    }

    private static void goNext(Activity a) {
        a.findViewById(R.id.btnGoNext).performClick();
        idle();
    }

    private static void tagRed(Activity a) {
        a.findViewById(R.id.btnColorTagSelect).performClick();
        idle();
        a.findViewById(R.id.btnRed).performClick();
        idle();
    }

    /**
     * Returns the dialog after pressing OK so the caller can still read its message.
     */
    private static AlertDialog okLatestDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    /**
     * Asks the adapter for the row view directly instead of reading laid-out children, so rows can
     * be checked without measuring the list.
     */
    private static View row(Activity a, int listId, int pos) {
        ListView lv = a.findViewById(listId);
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static <T> T db(Function<DBAdapter, T> query) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).openForWrite();
        T result = query.apply(db);
        db.close();
        return result;
    }

    /**
     * Loads the set through the id in the activity's launch intent, with all its items; if the
     * extra is missing, the id defaults to 0.
     */
    private static LearningSet setOf(Activity item) {
        return db(db -> db.getLearningSetWithAllMembersById(item.getIntent().getIntExtra("INTENT_KEY_LEARNING_SET_ID", 0)));
    }

    private static int count(Activity d) {
        return ((SeekBar) d.findViewById(R.id.seekBarItemsNumToAnswer)).getProgress();
    }

    private static String title(Activity a) {
        return ((ItemActivity) a).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void newLearningSetWithNothingToDrawShowsNoItemAndCloses() {
        // Pairs of a section and a row index. This test writes no answers or tags first, so each
        // source is expected to have nothing to draw.
        int[][] rows = {{R.id.linearOvercomeWeakness, 0}, {R.id.linearOvercomeWeakness, 2},
                {R.id.linearColorTag, 0}, {R.id.linearColorTag, 2}, {R.id.linearColorTag, 4}};
        for (int[] r : rows) {
            LearningSetDetailActivity d = detail(r[0], r[1]);
            // The detail screen disables start and shows a dialog. Pressing OK on that dialog is
            // expected to finish the detail activity.
            assertFalse(d.findViewById(R.id.btnStartWithAboveSetting).isEnabled());
            AlertDialog dialog = okLatestDialog();
            assertEquals("該当する問題がありません。", shadowOf(dialog).getMessage().toString());
            assertTrue(d.isFinishing());
        }
    }

    @Test
    public void newLearningSetFromEachSourceWithSwitchesAndCountBar() {
        // 問題4を正解、問題5を不正解
        play(3, new int[]{3}, new int[]{1, 2});

        // After the first play, item 4 is correct, item 5 is wrong and item 6 is unanswered. The
        // full version set therefore counts 3, and the not-answered switch leaves "1問", which is
        // item 6.
        LearningSetDetailActivity d = detail(R.id.linearVersion, 0);
        assertEquals("令和2年", text(d, R.id.tvLearningSetMode));
        assertEquals(3, count(d));
        d.findViewById(R.id.swNotAnsweredMode).performClick();
        assertEquals("1問", text(d, R.id.tvNumLearningSet));
        SeekBar bar = d.findViewById(R.id.seekBarItemsNumToAnswer);
        // setProgress alone isn't treated as a finished drag, so the test also fires
        // onStopTrackingTouch before checking that a count of 0 disables start.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertFalse(d.findViewById(R.id.btnStartWithAboveSetting).isEnabled());
        d.findViewById(R.id.swRandom).performClick();
        // With one item, the not-answered filter and random order, the set must be item 6. Both
        // flags are expected to be saved on the set.
        LearningSet ls = setOf(start(d, 1));
        assertEquals(6, ls.getItems().get(0).getId());
        assertTrue(ls.isRandom() && ls.isNotAnsweredMode());

        d = detail(R.id.linearItemType, 0);
        assertEquals("計画", text(d, R.id.tvLearningSetMode));
        assertEquals(2, count(d));

        // 苦手克服: 不正解は問題5だけ
        d = detail(R.id.linearOvercomeWeakness, 0);
        // Recently wrong contains only item 5. The test expects the not-answered switch to be
        // disabled in this mode.
        assertEquals(1, count(d));
        assertFalse(d.findViewById(R.id.swNotAnsweredMode).isEnabled());
        // Row 2 is the wrong-count mode, and its threshold row appears with the default "1回以上".
        d = detail(R.id.linearOvercomeWeakness, 2);
        assertEquals(View.VISIBLE, d.findViewById(R.id.relativeWrongAnswerNum).getVisibility());
        assertEquals("1回以上", text(d, R.id.tvWrongAnswerNum));
        assertEquals(1, count(d));
        assertEquals(5, setOf(start(d, 1)).getItems().get(0).getId());

        // 問題5は2回目も不正解、問題4,6は1回: 2回以上ならランダムでも問題5だけ
        play(3, new int[]{1}, new int[]{1, 2}, new int[]{2});
        // After the second play, item 5 has two wrong answers and items 4 and 6 have one each.
        // Seek position 1 means a threshold of two, shown as "2回以上". The check is repeated ten
        // times with random on, so a shuffled set would show any other item slipping in.
        for (int t = 0; t < 10; t++) {
            d = detail(R.id.linearOvercomeWeakness, 2);
            ((SeekBar) d.findViewById(R.id.seekBarWrongAnswerNum)).setProgress(1);
            assertEquals("2回以上", text(d, R.id.tvWrongAnswerNum));
            assertEquals(1, count(d));
            d.findViewById(R.id.swRandom).performClick();
            assertEquals(5, setOf(start(d, 1)).getItems().get(0).getId());
        }
    }

    @Test
    public void colorTagIsSavedShownAndBuildsASet() {
        ItemActivity a = play(1, new int[]{3});
        tagRed(a);
        // Option 3 on item 4 was answered first. The red tag is stored for item id 4, and the tag
        // button's background becomes the red tag drawable.
        assertEquals(ColorTag.RED, db(db -> db.getColorTagByItemId(4)));
        assertEquals(R.drawable.tag_red,
                shadowOf(a.findViewById(R.id.btnColorTagSelect).getBackground()).getCreatedFromResId());

        LearningSetDetailActivity d = detail(R.id.linearColorTag, 0);
        assertEquals("赤タグ", text(d, R.id.tvLearningSetMode));
        ItemActivity tagged = start(d, 1);
        assertEquals("問題 1 / 1", title(tagged));
        assertEquals(4, setOf(tagged).getItems().get(0).getId());
    }

    /**
     * Item 4 is correct and item 5 is wrong. Pressing next on the last item opens the result
     * screen, which shows 50%, meaning 1 of 2.
     */
    @Test
    public void finishingTheLastItemShowsTheResultAndReopensAnItem() {
        ItemActivity a = play(2, new int[]{3}, new int[]{1, 2});
        goNext(a);
        ResultActivity r = open(ResultActivity.class, next(a));
        assertEquals("正答率 50% (1 / 2)", text(r, R.id.tvResult));
        assertEquals("年度別: 令和2年", text(r, R.id.tvLearningSetMode));
        assertEquals("オフ", text(r, R.id.tvRandom));
        assertEquals(R.drawable.workbook_greencircle,
                shadowOf(row(r, R.id.lvResultItems, 0).findViewById(R.id.ivItemStatus).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.workbook_redcross,
                shadowOf(row(r, R.id.lvResultItems, 1).findViewById(R.id.ivItemStatus).getBackground()).getCreatedFromResId());
        assertTrue(setOf(a).isFinished());
        assertEquals(1, setOf(a).getNumCorrectAnswers());

        // Clicking result row 1 reopens that set at its second item.
        shadowOf((ListView) r.findViewById(R.id.lvResultItems)).performItemClick(1);
        assertEquals("問題 2 / 2", title(open(ItemActivity.class, next(r))));
    }

    @Test
    public void continueListsNewestFirstResumesAndDeletes() {
        play(3, new int[]{3}, new int[]{1, 2});
        // The first set is left unfinished with two of three items answered. A second one-item set
        // from item-type row 2, 法規, is started after it.
        start(detail(R.id.linearItemType, 2), 1);

        ContinueActivity c = home(R.id.layoutContinueLearning, ContinueActivity.class);
        ListView lv = c.findViewById(R.id.lvLearningSet);
        // Both unfinished sets are listed, and the later one comes first. The older one shows its
        // progress as 2 of 3.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("分野別: 法規", text(row(c, R.id.lvLearningSet, 0), R.id.tvName));
        assertEquals("進捗：2 / 3問", text(row(c, R.id.lvLearningSet, 1), R.id.tvProgress));

        shadowOf(lv).performItemClick(1);
        ItemActivity resumed = open(ItemActivity.class, next(c));
        assertEquals("問題 2 / 3", title(resumed));

        // A long press on row 0, the newest set, followed by OK, removes it from the list and from
        // the database, leaving one unfinished set.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        okLatestDialog();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, (int) db(db -> db.getAllLearningSetsWithNameExcludingFinished().size()));
    }

    @Test
    public void statisticsShowFiguresRatesFinishedSetsAndResets() {
        // Items 4 and 6 are correct, item 5 is wrong, item 6 gets a red tag, and the final goNext
        // finishes the set.
        ItemActivity a = play(3, new int[]{3}, new int[]{1, 2}, new int[]{1});
        tagRed(a);
        goNext(a);

        StatisticActivity s = home(R.id.layoutStatistic, StatisticActivity.class);
        assertEquals("全問題数: 6問", text(s, R.id.tvAllItemNum));
        assertEquals("回答済み: 3問", text(s, R.id.tvUserAnswerNum));
        assertEquals("正解: 2問", text(s, R.id.tvCorrectNum));
        assertEquals("不正解: 1問", text(s, R.id.tvWrongNum));
        assertEquals("赤タグ 1問  黄タグ 0問  青タグ 0問", text(s, R.id.tvTagNum));

        s.findViewById(R.id.btnByWorkbookVersion).performClick();
        Activity v = open(StatisticByWorkbookVersionActivity.class, next(s));
        View r = row(v, R.id.lvStatisticsBy, 0);
        // Three answered out of three gives 100%. Two correct out of three shows as 66, not 67, so
        // the expected rate is truncated rather than rounded.
        assertEquals("令和2年 100% 3 / 3問 66% 2 / 3問", text(r, R.id.tvName) + " " + text(r, R.id.tvAnswerRateP) + " "
                + text(r, R.id.tvAnswerRate) + " " + text(r, R.id.tvCorrectRateP) + " " + text(r, R.id.tvCorrectRate));
        s.findViewById(R.id.btnByItemType).performClick();
        Activity t = open(StatisticByItemTypeActivity.class, next(s));
        r = row(t, R.id.lvStatisticsBy, 0);
        assertEquals("計画 50% 0%", text(r, R.id.tvName) + " " + text(r, R.id.tvAnswerRateP) + " " + text(r, R.id.tvCorrectRateP));
        r = row(t, R.id.lvStatisticsBy, 1);
        assertEquals("法規 50% 100%", text(r, R.id.tvName) + " " + text(r, R.id.tvAnswerRateP) + " " + text(r, R.id.tvCorrectRateP));
        s.findViewById(R.id.btnFinishedLearningSets).performClick();
        Activity f = open(FinishedLearningSetsActivity.class, next(s));
        assertEquals("正答率 66% (2 / 3問)", text(row(f, R.id.lvLearningSet, 0), R.id.tvProgress));

        // The test expects deleting answers to reset the answered count and also remove finished
        // sets. Deleting tags then resets all three tag counts to 0.
        s.findViewById(R.id.btnDeleteUserAnswers).performClick();
        okLatestDialog();
        assertEquals("回答済み: 0問", text(s, R.id.tvUserAnswerNum));
        assertEquals(0, (int) db(db -> db.getAllLearningSetsWithNameOnlyFinished().size()));
        s.findViewById(R.id.btnDeleteUserColorTags).performClick();
        okLatestDialog();
        assertEquals("赤タグ 0問  黄タグ 0問  青タグ 0問", text(s, R.id.tvTagNum));
    }

    @Test
    public void checkAllImageFindsEveryPicture() {
        Utils.checkAllImage(RuntimeEnvironment.getApplication());
        // checkAllImage reports through a toast, and this text is the expected message when every
        // picture is found.
        assertEquals("No image error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each saved answer picks option 1. time orders answers, and a larger value counts as the
     * later answer.
     */
    private static void answer(DBAdapter db, int itemId, int wbId, int typeId, boolean correct, long time) {
        UserAnswer ua = new UserAnswer(itemId, wbId, 0, time, typeId);
        ua.getAnswerNums().add(1);
        ua.setIsCorrect(correct);
        db.saveUserAnswer(ua);
    }

    @Test
    public void statisticsCountOnlyTheLatestAnswerAndRankOnlyWrongOnes() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).openForWrite();
        answer(db, 1, 1, 1, false, 1);
        answer(db, 1, 1, 1, true, 2);   // 問題1: 最新は正解
        answer(db, 4, 2, 2, true, 1);
        answer(db, 4, 2, 2, false, 3);
        answer(db, 4, 2, 2, false, 4);  // 問題4: 最新は不正解、不正解2回
        answer(db, 6, 2, 2, true, 5);   // 問題6: 正解のみ
        // Only the latest answer per item counts. Items 1 and 6 end correct and item 4 ends wrong,
        // which gives 2 correct and 1 wrong overall. By workbook 2, that is 1 correct and 1 wrong.
        assertEquals(2, db.getCorrectUserAnswerNumWithoutDuplicate());
        assertEquals(1, db.getWrongUserAnswerNumWithoutDuplicate());
        assertEquals(1, db.getCorrectUserAnswerNumWithoutDuplicateByWorkbookId(1));
        assertEquals(0, db.getWrongUserAnswerNumWithoutDuplicateByWorkbookId(1));
        assertEquals(1, db.getCorrectUserAnswerNumWithoutDuplicateByWorkbookId(2));
        assertEquals(1, db.getWrongUserAnswerNumWithoutDuplicateByWorkbookId(2));
        assertEquals(1, db.getCorrectUserAnswerNumWithoutDuplicateByItemTypeId(2));
        assertEquals(1, db.getWrongUserAnswerNumWithoutDuplicateByItemTypeId(2));
        // 問題一覧に付く回答は最新のもの
        assertTrue(db.getItemsWithUserAnswerIfExistsByWorkbookId(1).get(0).getUserAnswer().getIsCorrect());
        assertFalse(db.getItemsWithUserAnswerIfExistsByWorkbookId(2).get(0).getUserAnswer().getIsCorrect());

        // The ranking counts every wrong answer, not just the latest. Item 4 has 2 and item 1 has
        // 1. Item 6 has none and is left out, so the size is 2.
        List<Item> ranking = db.getItemsWithUserAnswerIfExistsWrongAnswerRanking();
        assertEquals(2, ranking.size());
        assertEquals(4, ranking.get(0).getId());
        assertEquals(2, ranking.get(0).getWrongAnswerNums());
        assertEquals(1, ranking.get(1).getWrongAnswerNums());
        db.close();
    }

    @Test
    public void learningSetSaveLoadRoundTrip() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).openForWrite();
        List<Item> items = new ArrayList<>();
        for (int id : new int[]{3, 1}) {
            Item it = new Item();
            it.setId(id);
            items.add(it);
        }
        // Each row is a mode, its mode id and the name the loaded set is expected to derive from
        // them.
        Object[][] modes = {{LearningSetModeType.VERSION, 1, "年度別: 令和元年"},
                {LearningSetModeType.ITEM_TYPE, 2, "分野別: 法規"},
                {LearningSetModeType.OVERCOME_WEAKNESS, 1, "苦手克服: 最近間違えた問題"},
                {LearningSetModeType.OVERCOME_WEAKNESS, 2, "苦手克服: 間違えた回数が多い問題"},
                {LearningSetModeType.COLOR_TAG, 1, "色タグ: 赤タグ"},
                {LearningSetModeType.COLOR_TAG, 2, "色タグ: 黄タグ"},
                {LearningSetModeType.COLOR_TAG, 3, "色タグ: 青タグ"}};
        for (Object[] m : modes) {
            int id = (int) db.saveLearningSet(new LearningSet(items, 7, (LearningSetModeType) m[0], (Integer) m[1], true, false));
            LearningSet ls = db.getLearningSetWithAllMembersById(id);
            assertEquals(Arrays.asList(3, 1), Arrays.asList(ls.getItems().get(0).getId(), ls.getItems().get(1).getId()));
            // Loading fills item 3's details from the database, although only its id was set
            // before saving. Item order 3, 1 is kept as given.
            assertEquals(4, ls.getItems().get(0).getCorrectAnswerNums().get(0).intValue());
            assertEquals(m[0], ls.getLearningSetModeType());
            assertEquals(m[1], ls.getLearningSetModeTypeId());
            assertTrue(ls.isRandom());
            assertFalse(ls.isNotAnsweredMode() || ls.isFinished());
            assertEquals(m[2], ls.getName());
        }
        // Every set saved here has two items, so the first unfinished set reports 2.
        assertEquals(2, db.getAllLearningSetsWithNameExcludingFinished().get(0).getNumItems());
        db.close();
    }
}
