/*
 * Binds StatisticByItemType rows to list_row_statistic views, showing a 1-based rank, the item
 * type name, the answered rate over all items and the correct rate over answered items. setList
 * must be called before the ListView queries it, since getCount reads the list directly.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lanlatix.jp.secondarchnew.R;

import java.util.List;

public class StatisticByItemTypeAdapter extends BaseAdapter {
  private List<StatisticByItemType> mList;
  private Context mContext;

  public StatisticByItemTypeAdapter(Context context) {
    mContext = context;
  }

  public List<StatisticByItemType> getList() {
    return mList;
  }

  public void setList(List<StatisticByItemType> list) {
    mList = list;
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Caches the row's child views in the row's tag, so recycled rows skip the findViewById lookups.
   */
  private static class ViewHolder {
    TextView tvHeader;
    TextView tvName;
    TextView tvAnswerRateP;
    TextView tvAnswerRate;
    TextView tvCorrectRateP;
    TextView tvCorrectRate;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    StatisticByItemType listRow = (StatisticByItemType) getItem(position);

    final ViewHolder holder;

    // A null convertView means no row is available to reuse, so one is inflated and its holder
    // stored. Otherwise the holder saved earlier is reused, and every field is reset below so no
    // stale values remain.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.list_row_statistic, null);
      holder = new ViewHolder();
      holder.tvHeader = convertView.findViewById(R.id.tvHeader);
      holder.tvName = convertView.findViewById(R.id.tvName);
      holder.tvAnswerRateP = convertView.findViewById(R.id.tvAnswerRateP);
      holder.tvAnswerRate = convertView.findViewById(R.id.tvAnswerRate);
      holder.tvCorrectRateP = convertView.findViewById(R.id.tvCorrectRateP);
      holder.tvCorrectRate = convertView.findViewById(R.id.tvCorrectRate);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // セット
    holder.tvHeader.setText(String.valueOf(position + 1));
    // The header text is the rank position + 1, so the first row shows 1.
    holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_blue);
    holder.tvName.setText(listRow.getItemType().getName());
    // 回答率は整数で表示
    if (listRow.getItemsNum() != 0) {
      // Multiplying before dividing keeps integer precision: with 3 correct, 2 wrong and 7 items
      // this gives 500 / 7 = 71%. The zero check avoids dividing by zero for a type with no items.
      holder.tvAnswerRateP.setText(String.format("%d%%",
                                                 (listRow.getCorrectNum() + listRow.getWrongNum()) * 100
                                                     / listRow.getItemsNum()));
    } else {
      holder.tvAnswerRateP.setText("0%");
    }
    // 回答問題数と調べた総数も
    holder.tvAnswerRate.setText(String.format("%d / %d%s",
                                              listRow.getCorrectNum() + listRow.getWrongNum(),
                                              listRow.getItemsNum(), mContext.getString(
        R.string.question_unit)));
    // 正答率は整数で表示
    if (listRow.getCorrectNum() + listRow.getWrongNum() != 0) {
      // Correct rate over answered items, truncated: with 3 correct and 2 wrong it gives 300 / 5 =
      // 60%. When nothing has been answered the rate is shown as 0% instead of dividing by zero.
      holder.tvCorrectRateP.setText(String.format("%d%%", listRow.getCorrectNum() * 100
          / (listRow.getCorrectNum() + listRow.getWrongNum())));
    } else {
      holder.tvCorrectRateP.setText("0%");
    }
    // 正答数も
    holder.tvCorrectRate.setText(String.format("%d / %d%s",
                                               listRow.getCorrectNum(),
                                               listRow.getCorrectNum() + listRow.getWrongNum(),
                                               mContext.getString(R.string.question_unit)));

    return convertView;
  }
}
