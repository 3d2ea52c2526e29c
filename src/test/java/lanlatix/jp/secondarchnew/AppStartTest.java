/*
 * Robolectric tests for app start. One launches the launcher activity the way the system would and
 * checks its labels, the launch count and the screen each button starts. The other opens DBAdapter
 * on a fresh database and checks the seed row counts.
 */
package lanlatix.jp.secondarchnew;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lanlatix.jp.secondarchnew.memory.MemoryListActivity;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.Utils;
import lanlatix.jp.secondarchnew.workbook.Item;
import lanlatix.jp.secondarchnew.workbook.Workbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsEntriesCountsLaunchAndOpensBothParts() {
        // The real launch intent carries ACTION_MAIN, which SecondActivity requires before
        // counting a launch; that is why the expected count is 1.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, launch).setup().get();

        Button workbook = activity.findViewById(R.id.btnWorkbook);
        Button memory = activity.findViewById(R.id.btnMemoryCard);
        assertEquals("問題集", workbook.getText().toString());
        assertEquals("暗記カード", memory.getText().toString());
        assertEquals(1, Utils.getLaunchCountInSP(activity));

        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own started intent.
        workbook.performClick();
        assertEquals(MainActivityWithoutMenu.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        memory.performClick();
        assertEquals(MemoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void databaseIsCreatedFromTheSqlFilesWithItsSeedRows() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.openForRead();
        List<Workbook> workbooks = db.getAllWorkbookWithoutItems();
        assertEquals(2, workbooks.size());
        // Relies on the order getAllWorkbookWithoutItems returns; a change to the seed order or
        // content changes these counts.
        List<Item> items = db.getAllItemsWithAllMembersByWorkbookId(workbooks.get(1).getId());
        assertEquals(3, items.size());
        assertEquals(4, items.get(0).getOptions().size());
        assertEquals(2, db.getAllItemTypes().size());
        assertEquals(3, db.getAllMemoryItemTypes().size());
        db.close();
    }
}
