/*
 * Fills each row of a statistics list, one row per workbook version, showing its position, the
 * workbook name, how much of the workbook has been answered and how many of those answers were
 * correct. The list is supplied through setList, and the framework then calls getCount, getItem
 * and getView against it. Rows are recycled through a ViewHolder stored as the row view's tag, so
 * the child views are looked up only once per inflated row.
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

public class StatisticByWorkbookVersionAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Stays null until setList is called, so the list must be set before the adapter is attached
	 * to a view that calls getCount.
	 */
	private List<StatisticByWorkbookVersion> mList;
	
	public StatisticByWorkbookVersionAdapter(Context context) {
		super();
		mContext = context;
	}
	
	public List<StatisticByWorkbookVersion> getList() {
		return mList;
	}
	
	public void setList(List<StatisticByWorkbookVersion> list) {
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
		// The row id is simply the position, so ids are not stable if the list is replaced or
		// reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatisticByWorkbookVersion statisticByWorkbookVersion = (StatisticByWorkbookVersion)getItem(position);
		
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached; otherwise the cached holder is reused from the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.list_row_statistic, null);
			
			holder = new ViewHolder();
			holder.tvHeader = convertView.findViewById(R.id.tvHeader);
			holder.tvName = convertView.findViewById(R.id.tvName);
			holder.tvAnswerRateP = convertView.findViewById(R.id.tvAnswerRateP);
			holder.tvAnswerRate = convertView.findViewById(R.id.tvAnswerRate);
			holder.tvCorrectRateP = convertView.findViewById(R.id.tvCorrectRateP);
			holder.tvCorrectRate = convertView.findViewById(R.id.tvCorrectRate);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The header shows a 1-based index, so position 0 is shown as "1".
		holder.tvHeader.setText(String.valueOf(position + 1));
		holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_deep_purple);
		holder.tvName.setText(statisticByWorkbookVersion.getWorkbook().getName());
		// The guard avoids dividing by zero for a workbook with no items. With 3 correct, 2 wrong
		// and 8 items, integer division gives 500 / 8 = 62, shown as "62%", and the fraction is
		// always rounded down.
		if (statisticByWorkbookVersion.getItemsNum() != 0) {
			holder.tvAnswerRateP.setText(String.format("%d%%", (statisticByWorkbookVersion.getCorrectNum() + statisticByWorkbookVersion.getWrongNum()) * 100 / statisticByWorkbookVersion.getItemsNum()));
		}
		else {
			holder.tvAnswerRateP.setText("0%");
		}
		holder.tvAnswerRate.setText(String.format("%d / %d%s", statisticByWorkbookVersion.getCorrectNum() + statisticByWorkbookVersion.getWrongNum(), statisticByWorkbookVersion.getItemsNum(), mContext.getString(R.string.question_unit)));
		// The correct rate is taken over the items answered so far, not over all items. With 3
		// correct and 2 wrong, 300 / 5 gives "60%", and with no answers yet it shows "0%".
		if (statisticByWorkbookVersion.getCorrectNum() + statisticByWorkbookVersion.getWrongNum() != 0) {
			holder.tvCorrectRateP.setText(String.format("%d%%", statisticByWorkbookVersion.getCorrectNum() * 100 / (statisticByWorkbookVersion.getCorrectNum() + statisticByWorkbookVersion.getWrongNum())));
		}
		else {
			holder.tvCorrectRateP.setText("0%");
		}
		holder.tvCorrectRate.setText(String.format("%d / %d%s", statisticByWorkbookVersion.getCorrectNum(), statisticByWorkbookVersion.getCorrectNum() + statisticByWorkbookVersion.getWrongNum(), mContext.getString(R.string.question_unit)));

		return convertView;
	}
	
	/**
	 * Caches the six text views of one inflated row so that getView can skip the findViewById
	 * calls when a row is recycled.
	 */
	private static class ViewHolder {
		TextView tvHeader;
		TextView tvName;
		TextView tvAnswerRateP;		
		TextView tvAnswerRate;		
		TextView tvCorrectRateP;		
		TextView tvCorrectRate;		
	}
}
