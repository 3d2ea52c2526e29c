/*
 * Robolectric tests for the memory card part, mostly driven through the UI from the launcher. They
 * cover the list with shuffle and default order, the card pager with reveal, paging, swipes and
 * colour tags, the filter screen with its colour counts, and adding, editing and deleting own
 * cards. Helpers follow each started intent into a built activity and read list rows as number,
 * question and a one-letter colour. The last tests call DBAdapter directly to pin the filter
 * queries, renumbering after a delete and default yellow tagging.
 */
package lanlatix.jp.secondarchnew.memory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.SecondActivity;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.workbook.ColorTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoryCardTest {

    /**
     * The same default SharedPreferences the activities read, so tests can inspect and preset the
     * filter keys.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static DBAdapter db() {
        // Relies on openForWrite returning the adapter for chaining; each caller closes it.
        return new DBAdapter(RuntimeEnvironment.getApplication()).openForWrite();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock so posted and delayed work, such as animations,
        // runs before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // 起動された画面を開く
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // Takes the next started intent, checks that it targets cls, and builds the activity from
        // that same intent so its extras arrive as the app sent them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle(10);
        return c;
    }

    // ランチャーから暗記カード一覧へ
    private static ActivityController<MemoryListActivity> openList() {
        // Built without a launch intent, so this start is not counted as a launch.
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        home.findViewById(R.id.btnMemoryCard).performClick();
        return follow(home, MemoryListActivity.class);
    }

    // 一覧の各行 "Q1: 建蔽率 tag"
    private static List<String> rows(Activity list) {
        ListView lv = list.findViewById(R.id.listQuestion);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // The colour is read from the drawable's source resource id; anything other than red
            // or yellow is reported as B.
            int tag = shadowOf(((ImageView) v.findViewById(R.id.m_questionColorTag)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) v.findViewById(R.id.m_questionNumber)).getText() + ""
                    + ((TextView) v.findViewById(R.id.m_questionName)).getText()
                    + (tag == R.drawable.tag_red ? " R" : tag == R.drawable.tag_yellow ? " Y" : " B"));
        }
        return rows;
    }

    private static ActivityController<MemoryItemActivity> tap(Activity list, int position) {
        ListView lv = list.findViewById(R.id.listQuestion);
        // Goes through the ListView's item click path without a row view, passing the position as
        // both position and id.
        lv.performItemClick(null, position, position);
        return follow(list, MemoryItemActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * All six seed cards in default order as first shown; every one is yellow without any tag
     * being set by the test.
     */
    private static final List<String> ALL = Arrays.asList("Q1: 建蔽率 Y", "Q2: 容積率 Y", "Q3: 主要構造部 Y",
            "Q4: 居室の天井の高さ Y", "Q5: 住宅の居室の採光に必要な開口部の面積 Y", "Q6: 居室の換気に必要な開口部の面積 Y");

    @Test
    public void listOnFirstLaunchShowsAllCardsShufflesAndOpensTappedCard() {
        MemoryListActivity list = openList().get();
        // The first opening of the list stores all three type ids in ITEM_TYPE_CHECKED.
        assertEquals(",1,2,3", prefs().getString("ITEM_TYPE_CHECKED", null));
        assertEquals(ALL, rows(list));
        // 4つの丸ボタンの横にそれぞれの名前が見える
        View shuffle = list.findViewById(R.id.action_shuffle);
        for (String word : new String[]{"マイ暗記カード", "フィルター", "シャッフル", "元の順番"}) {
            ArrayList<View> found = new ArrayList<>();
            shuffle.getRootView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            // Each label must be in a shown view with the same parent as the shuffle button; the
            // same word elsewhere on screen does not count.
            assertTrue(word, found.stream().anyMatch(v -> v.isShown() && v.getParent() == shuffle.getParent()));
        }

        List<String> shuffled = rows(list);
        // A shuffle can keep the original order by chance (1 in 720 for a uniform shuffle of 6
        // cards), so up to 10 more shuffles are tried before asserting a change.
        for (int i = 0; i < 10 && shuffled.equals(ALL); i++) {
            list.findViewById(R.id.action_shuffle).performClick();
            shuffled = rows(list);
        }
        assertFalse(shuffled.equals(ALL));
        assertEquals(ALL.size(), shuffled.size());
        assertTrue(shuffled.containsAll(ALL));
        list.findViewById(R.id.action_default_order).performClick();
        assertEquals(ALL, rows(list));

        // Position 4 is the fifth row, so the pager title reads 5 / 6 and shows Q5.
        MemoryItemActivity pager = tap(list, 4).get();
        assertEquals("暗記カード 5 / 6", pager.getSupportActionBar().getTitle());
        assertEquals("Q5: ", text(pager, R.id.m_ItemQNumber));
        assertEquals("住宅の居室の採光に必要な開口部の面積", text(pager, R.id.m_ItemQuestion));
    }

    private static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // A 350 px stroke over 40 ms with y fixed at 300 makes a fast, purely horizontal fling.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle(10);
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void pagerRevealsAnswerMovesTagsAndGoesBack() {
        MemoryListActivity list = openList().get();
        MemoryItemActivity pager = tap(list, 0).get();
        assertEquals("暗記カード 1 / 6", pager.getSupportActionBar().getTitle());
        // On the first card the previous button is hidden but keeps its space, and a seed card
        // shows no edit or delete box and no answer until revealed.
        assertEquals(View.INVISIBLE, vis(pager, R.id.btn_mPrevious));
        assertEquals(View.GONE, vis(pager, R.id.m_BoxItemUserEdit));
        assertEquals(View.GONE, vis(pager, R.id.m_BoxItemUserDelete));
        assertEquals(View.GONE, vis(pager, R.id.m_boxExplanation));
        assertEquals(View.GONE, vis(pager, R.id.m_ItemImage));

        // Tapping the card body reveals the explanation and its image; the idle lets any animation
        // finish.
        pager.findViewById(R.id.m_boxItemButton).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, vis(pager, R.id.m_boxExplanation));
        assertEquals(View.VISIBLE, vis(pager, R.id.m_ItemImage));
        assertTrue(text(pager, R.id.m_ItemExplanation).startsWith("建築面積の敷地面積に対する割合。\n"));
        assertEquals(R.drawable.m_fig_1, shadowOf(((ImageView) pager.findViewById(R.id.m_ItemImage)).getDrawable()).getCreatedFromResId());

        pager.findViewById(R.id.btn_mNext).performClick();
        idle(1000);
        assertEquals("暗記カード 2 / 6", pager.getSupportActionBar().getTitle());
        assertEquals("容積率", text(pager, R.id.m_ItemQuestion));
        // A right-to-left stroke moves forward from 2 to 3; the next stroke goes back to 2, and
        // the previous button then returns to 1.
        swipe(pager, 400, 50);
        idle(1000);
        assertEquals("暗記カード 3 / 6", pager.getSupportActionBar().getTitle());
        assertEquals("主要構造部", text(pager, R.id.m_ItemQuestion));
        swipe(pager, 50, 400);
        idle(1000);
        pager.findViewById(R.id.btn_mPrevious).performClick();
        idle(1000);
        assertEquals("建蔽率", text(pager, R.id.m_ItemQuestion));
        assertEquals(View.INVISIBLE, vis(pager, R.id.btn_mPrevious));
        // Five steps from card 1 reach card 6, where next is hidden and previous is shown.
        for (int i = 0; i < 5; i++) {
            pager.findViewById(R.id.btn_mNext).performClick();
            idle(1000);
        }
        assertEquals("暗記カード 6 / 6", pager.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, vis(pager, R.id.btn_mNext));
        assertEquals(View.VISIBLE, vis(pager, R.id.btn_mPrevious));

        // Picking red from the colour menu changes the button background and stores RED for card
        // 6; in these tests the second argument of getColorMemoryItem is 1 for seed cards and 2
        // for own cards.
        pager.findViewById(R.id.btn_mColorTag).performClick();
        idle(1000);
        pager.findViewById(R.id.btn_mRed).performClick();
        idle(1000);
        assertEquals(R.drawable.tag_red, shadowOf(pager.findViewById(R.id.btn_mColorTag).getBackground()).getCreatedFromResId());
        DBAdapter db = db();
        assertEquals(ColorTag.RED, db.getColorMemoryItem(6, 1));
        db.close();

        // Back starts the list as a new activity, which shows Q6 red and leaves the other five
        // rows unchanged.
        pager.onBackPressed();
        List<String> rows = rows(follow(pager, MemoryListActivity.class).get());
        assertEquals("Q6: 居室の換気に必要な開口部の面積 R", rows.get(5));
        assertEquals(ALL.subList(0, 5), rows.subList(0, 5));
    }

    // フィルター画面のタイプのチェックボックスとスイッチの状態と文字
    private static String filterTexts(Activity f) {
        // Renders each type checkbox and colour switch as + or − plus its label, so one string
        // captures the whole filter screen.
        LinearLayout types = f.findViewById(R.id.linearItemTypes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckBox cb = (CheckBox) types.getChildAt(i);
            sb.append(cb.isChecked() ? "+" : "-").append(cb.getText()).append(" ");
        }
        for (int id : new int[]{R.id.swRed, R.id.swYellow, R.id.swBlue}) {
            Switch sw = f.findViewById(id);
            sb.append(sw.isChecked() ? "+" : "-").append(sw.getText()).append(" ");
        }
        return sb.toString().trim();
    }

    private static MemoryListFilterActivity openFilter(Activity list) {
        list.findViewById(R.id.fab_filter).performClick();
        return follow(list, MemoryListFilterActivity.class).get();
    }

    @Test
    public void filterHidesUncheckedTypesAndColoursWithCounts() {
        ActivityController<MemoryListActivity> c = openList();
        DBAdapter db = db();
        // Card 4 becomes red and card 2 blue, leaving 4 of 6 yellow, which the switch counts below
        // reflect.
        db.saveColorTagByMemoryItemID(ColorTag.RED, 4);
        db.saveColorTagByMemoryItemID(ColorTag.BLUE, 2);
        db.close();

        MemoryListFilterActivity filter = openFilter(c.get());
        assertEquals("+マイ暗記カード +建築用語 +法規数値 +赤タグ (1) +黄タグ (4) +青タグ (1)", filterTexts(filter));
        LinearLayout types = filter.findViewById(R.id.linearItemTypes);
        // Unticking the second type recounts at once, before any save: red stays 1, yellow falls
        // to 2 and blue to 0.
        types.getChildAt(1).performClick();
        assertEquals("+マイ暗記カード -建築用語 +法規数値 +赤タグ (1) +黄タグ (2) +青タグ (0)", filterTexts(filter));
        // With red off and save pressed, ",1,3" is stored; pause and resume make the list read the
        // filter again, leaving only the yellow cards Q5 and Q6.
        filter.findViewById(R.id.swRed).performClick();
        filter.findViewById(R.id.btnFilterSave).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(",1,3", prefs().getString("ITEM_TYPE_CHECKED", null));
        c.pause().resume();
        assertEquals(Arrays.asList("Q5: 住宅の居室の採光に必要な開口部の面積 Y", "Q6: 居室の換気に必要な開口部の面積 Y"), rows(c.get()));

        filter = openFilter(c.get());
        // The reopened filter shows the saved state, including red switched off.
        assertEquals("+マイ暗記カード -建築用語 +法規数値 -赤タグ (1) +黄タグ (2) +青タグ (0)", filterTexts(filter));
        types = filter.findViewById(R.id.linearItemTypes);
        types.getChildAt(0).performClick();
        types.getChildAt(2).performClick();
        // With every type unticked all counts are 0, and after saving the list is empty.
        assertEquals("-マイ暗記カード -建築用語 -法規数値 -赤タグ (0) +黄タグ (0) +青タグ (0)", filterTexts(filter));
        filter.findViewById(R.id.btnFilterSave).performClick();
        c.pause().resume();
        assertEquals(0, rows(c.get()).size());
    }

    @Test
    public void ownCardsAreAddedEditedAndDeletedWithRenumbering() {
        ActivityController<MemoryListActivity> c = openList();
        // Type 1 is preset as unticked to check that saving an own card adds it back to the
        // filter.
        prefs().edit().putString("ITEM_TYPE_CHECKED", ",2,3").commit();
        for (String q : new String[]{"自作1", "自作2"}) {
            c.get().findViewById(R.id.fab_add_my_memory_card).performClick();
            EditMyMemoryCardActivity edit = follow(c.get(), EditMyMemoryCardActivity.class).get();
            ((EditText) edit.findViewById(R.id.etQuestion)).setText(q);
            ((EditText) edit.findViewById(R.id.etExplanation)).setText(q + "の答");
            edit.findViewById(R.id.btnSave).performClick();
            assertTrue(edit.isFinishing());
            c.pause().resume();
        }
        // Type 1 is appended once even though two cards were saved.
        assertEquals(",2,3,1", prefs().getString("ITEM_TYPE_CHECKED", null));
        List<String> rows = rows(c.get());
        assertEquals(ALL, rows.subList(0, 6));
        // Own cards follow the seed cards and are numbered M1, M2, separately from the Q numbers.
        assertEquals(Arrays.asList("M1: 自作1 Y", "M2: 自作2 Y"), rows.subList(6, 8));
        DBAdapter db = db();
        assertEquals(1, db.showUserMemoryItemsByID(1).getItemTypeId());
        db.close();

        // Position 6 is the first own card; unlike a seed card it shows the delete box.
        ActivityController<MemoryItemActivity> pc = tap(c.get(), 6);
        MemoryItemActivity pager = pc.get();
        assertEquals(View.VISIBLE, vis(pager, R.id.m_BoxItemUserDelete));
        pager.findViewById(R.id.m_BoxItemUserEdit).performClick();
        EditMyMemoryCardActivity edit = follow(pager, EditMyMemoryCardActivity.class).get();
        EditText et = edit.findViewById(R.id.etQuestion);
        assertEquals("自作1", et.getText().toString());
        assertEquals("自作1の答", ((EditText) edit.findViewById(R.id.etExplanation)).getText().toString());
        et.setText("自作1改");
        edit.findViewById(R.id.btnSave).performClick();
        // On resume the pager reloads the edited question and keeps the number M1.
        pc.pause().resume();
        assertEquals("M1: ", text(pager, R.id.m_ItemQNumber));
        assertEquals("自作1改", text(pager, R.id.m_ItemQuestion));

        pager.findViewById(R.id.m_BoxItemUserDelete).performClick();
        // Cancelling the delete dialog keeps all 8 rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(8, rows(c.get()).size());
        pager.findViewById(R.id.m_BoxItemUserDelete).performClick();
        // Confirming shows a toast and starts the list, where the remaining own card is renumbered
        // to M1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
        rows = rows(follow(pager, MemoryListActivity.class).get());
        assertEquals(7, rows.size());
        assertEquals("M1: 自作2 Y", rows.get(6));
    }

    private static List<Integer> ids(List<MemoryItem> items) {
        List<Integer> ids = new ArrayList<>();
        // Folds the card's table into its id: 101 is seed card 1 and 201 is own card 1.
        for (MemoryItem m : items) ids.add(m.getUserMemoryItem() * 100 + m.getId());
        return ids;
    }

    @Test
    public void colourAndTypeFiltersSelectCards() {
        DBAdapter db = db();
        // Every untagged card gets yellow first, so the tags set next start from a known state.
        db.saveColorTagAsDefaultYellowIfEmptyRecord();
        db.saveColorTagByMemoryItemID(ColorTag.RED, 1);
        db.saveColorTagByMemoryItemID(ColorTag.BLUE, 5);
        db.insertUserMemoryItem("q", "a");
        db.saveUserColorTagByMemoryItemID(ColorTag.RED, 1);
        // Types 1, 2 and 3 with red and blue allowed give seed cards 1 and 5 and own card 1; the
        // empty strings that the ",1,2" format produces are tolerated.
        assertEquals(Arrays.asList(101, 105, 201), ids(db.showMemoryItemByItemTypesAndColor(
                Arrays.asList("", "1", "2", "", "3"), db.filterColorMemoryItems(true, false, true), false)));
        // Type 2 with only yellow gives seed cards 2 and 3, since card 1 is now red.
        assertEquals(Arrays.asList(102, 103), ids(db.showMemoryItemByItemTypesAndColor(
                Arrays.asList("", "2"), db.filterColorMemoryItems(false, true, false), false)));
        assertEquals(Arrays.asList(104, 105, 106), ids(db.showMemoryItemByItemTypes(Arrays.asList("3", ""), false)));
        // Allowing no colour, or passing only an empty type string, gives no cards rather than all
        // of them.
        assertEquals(0, db.showMemoryItemByItemTypesAndColor(
                Arrays.asList("", "2"), db.filterColorMemoryItems(false, false, false), false).size());
        assertEquals(0, db.showMemoryItemByItemTypes(Arrays.asList(""), false).size());
        // Red counted over types 1 and 2 finds seed card 1 and own card 1.
        assertEquals(2, db.countColorMemoryItemByItemType(Arrays.asList("", "1", "2"), ColorTag.RED));
        db.close();
    }

    @Test
    public void deletingAnOwnCardRenumbersTheLaterOnes() {
        DBAdapter db = db();
        // Four own cards numbered 1 to 4. Each delete takes the id and the current number, and
        // later numbers shift down: deleting id 2, then id 4 (by then number 3), leaves id 1 as 1
        // and id 3 as 2, hence 11 and 32.
        for (int i = 1; i <= 4; i++) db.insertUserMemoryItem("q" + i, "a");
        db.deleteUserMemoryItems(2, 2);
        db.deleteUserMemoryItems(4, 3);
        List<Integer> nums = new ArrayList<>();
        for (MemoryItem m : db.showMemoryItemByItemTypes(Arrays.asList("1"), false)) nums.add(m.getId() * 10 + m.getNum());
        assertEquals(Arrays.asList(11, 32), nums);
        // Deleting an own card also removes its colour record.
        assertNull(db.getColorMemoryItem(2, 2));
        // The 2 yellow records match the two surviving own cards.
        assertEquals(2, db.countColorMemoryItem(ColorTag.YELLOW));
        db.close();
    }

    @Test
    public void untaggedCardsOfBothTablesBecomeYellowOnce() {
        // The instance initializer opens the adapter and inserts an own card into m_items_user
        // with raw SQL, so that card starts with no colour record.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()) {{
            openForWrite();
            db.execSQL("INSERT INTO m_items_user (num, question) VALUES (1, 'q')");
        }};
        db.saveColorTagByMemoryItemID(ColorTag.RED, 1);
        // Called twice to show that a second call changes nothing: card 1 stays red and the rest
        // are yellow once, giving 6 yellow (5 seed and 1 own).
        db.saveColorTagAsDefaultYellowIfEmptyRecord();
        db.saveColorTagAsDefaultYellowIfEmptyRecord();
        assertEquals(ColorTag.RED, db.getColorMemoryItem(1, 1));
        assertEquals(ColorTag.YELLOW, db.getColorMemoryItem(2, 1));
        assertEquals(ColorTag.YELLOW, db.getColorMemoryItem(1, 2));
        assertEquals(6, db.countColorMemoryItem(ColorTag.YELLOW));
        db.close();
    }
}
