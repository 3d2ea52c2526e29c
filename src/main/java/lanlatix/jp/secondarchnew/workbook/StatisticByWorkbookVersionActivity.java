/*
 * Shows per-workbook statistics in a list that shares its layout with the item-type screen. Each
 * onResume reads every workbook, collects its item count and distinct correct and wrong answer
 * counts into StatisticByWorkbookVersion objects, and attaches a new
 * StatisticByWorkbookVersionAdapter with that list.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatisticByWorkbookVersionActivity extends AppCompatActivity {

  private ListView mlv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_statistics_by);

    mlv = findViewById(R.id.lvStatisticsBy);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Rebuilt on every resume, so the counts reflect answers recorded on other screens.
    List<StatisticByWorkbookVersion> statList = new ArrayList<>();
    DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
    dbAdapter.openForRead();
    List<Workbook> workbookList = dbAdapter.getAllWorkbookWithoutItems();
    for (Workbook workbook : workbookList) {
      StatisticByWorkbookVersion sbwv = new StatisticByWorkbookVersion();
      sbwv.setWorkbook(workbook);
      // The three counts are queried by the workbook's id on one open connection, which is closed
      // only after every workbook has been processed.
      sbwv.setItemsNum(dbAdapter.getItemCountByWorkbookId(sbwv.getWorkbook().getId()));
      sbwv.setCorrectNum(dbAdapter.getCorrectUserAnswerNumWithoutDuplicateByWorkbookId(sbwv.getWorkbook().getId()));
      sbwv.setWrongNum(dbAdapter.getWrongUserAnswerNumWithoutDuplicateByWorkbookId(sbwv.getWorkbook().getId()));
      statList.add(sbwv);
    }
    dbAdapter.close();

    // A fresh adapter replaces any previous one, and setList must run before it is attached to the
    // ListView.
    StatisticByWorkbookVersionAdapter adapter = new StatisticByWorkbookVersionAdapter(getApplicationContext());
    adapter.setList(statList);
    mlv.setAdapter(adapter);
  }
}
