/*
 * Shows per-item-type statistics in a list. onCreate only finds the ListView. Each onResume
 * queries the item count and the distinct correct and wrong answer counts for every item type and
 * hands the resulting list to a new StatisticByItemTypeAdapter.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatisticByItemTypeActivity extends AppCompatActivity {
  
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

    // Rebuilding on every resume means returning from a quiz shows the updated counts without any
    // manual refresh.
    List<StatisticByItemType> statList = new ArrayList<>();
    DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
    dbAdapter.openForRead();
    List<ItemType> itemTypeList = dbAdapter.getAllItemTypes();
    for (ItemType itemType : itemTypeList) {
      StatisticByItemType sbit = new StatisticByItemType();
      sbit.setItemType(itemType);
      // All three counts come from the same open adapter, so close must stay after the loop.
      sbit.setItemsNum(dbAdapter.getItemCountByItemTypeId(itemType.getId()));
      sbit.setCorrectNum(dbAdapter.getCorrectUserAnswerNumWithoutDuplicateByItemTypeId(sbit.getItemType().getId()));
      sbit.setWrongNum(dbAdapter.getWrongUserAnswerNumWithoutDuplicateByItemTypeId(sbit.getItemType().getId()));
      statList.add(sbit);
    }
    dbAdapter.close();
    
    // A new adapter is created and attached each time, replacing the previous one rather than
    // updating it.
    StatisticByItemTypeAdapter adapter = new StatisticByItemTypeAdapter(getApplicationContext());
    adapter.setList(statList);
    mlv.setAdapter(adapter);
  }
}
