/*
 * Adapts the items of one LearningSet to result rows. Each row shows a one-based number, the
 * question text, and a circle or a cross depending on whether the item was answered correctly.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanlatix.jp.secondarchnew.R;

public class ResultItemAdapter extends BaseAdapter {

	static final String TAG = ResultItemAdapter.class.getSimpleName();
	private Context mContext;
	private LearningSet mLearningSet;

	public ResultItemAdapter(Context context, LearningSet ls) {
		super();
		mContext = context;
		mLearningSet = ls;
	}
	@Override
	public int getCount() {
		return mLearningSet.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return mLearningSet.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		Item item = (Item) getItem(position);

		// Views are inflated and looked up only for a new row; a recycled row carries its holder
		// in its tag.
		if (convertView==null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_row_result_item, parent, false);

			holder = new ViewHolder();
			holder.tvQuestionHeaderItemNum = convertView.findViewById(R.id.tvQuestionHeaderItemNum);
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.ivItemStatus = convertView.findViewById(R.id.ivItemStatus);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder)convertView.getTag();

		}

		// 問題文頭の番号表示
		String questionHeaderItemNum = String.valueOf(position + 1);

		holder.tvQuestionHeaderItemNum.setText(questionHeaderItemNum);
		// 問題タイトル表示
		holder.tvTitle.setText(item.getQuestion());
		// 〇 or ×表示
		if (item.isAnsweredCorrectly()) {
			holder.ivItemStatus.setBackgroundResource(R.drawable.workbook_greencircle);
		} else {
			holder.ivItemStatus.setBackgroundResource(R.drawable.workbook_redcross);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvQuestionHeaderItemNum;
		TextView tvTitle;
		ImageView ivItemStatus;
	}
}
