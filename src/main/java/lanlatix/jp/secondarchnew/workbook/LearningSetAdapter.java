/*
 * Feeds LearningSet rows to a list view: each row shows a colored mode badge, the name, and either
 * the correct rate with finish time or the progress with start time. Rows are recycled through a
 * ViewHolder kept in the view tag. setLearningSets must be called before the list asks for a
 * count, since getCount reads the list directly.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanlatix.jp.secondarchnew.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LearningSetAdapter extends BaseAdapter {

	private static final String TAG = "LearningSetAdapter";

	private LearningSets mLearningSets;

	private Context mContext;

	private static class ViewHolder {
		LinearLayout linearList;
		TextView tvHeader;
		TextView tvName;
		TextView tvProgress;
		TextView tvDateTime;
	}

	public LearningSetAdapter(Context context) {
		this.mContext = context;
	}

	public void setLearningSets(LearningSets learningSets) {
		this.mLearningSets = learningSets;
	}

	@Override
	public int getCount() {
		return mLearningSets.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return mLearningSets.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final LearningSet learningSet = (LearningSet) getItem(position);

		// A recycled row already carries its ViewHolder, so the findViewById lookups run once per
		// inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_row_learnig_set, null);

			holder = new ViewHolder();
			holder.linearList = convertView.findViewById(R.id.linearList);
			holder.tvHeader = convertView.findViewById(R.id.tvHeader);
			holder.tvName = convertView.findViewById(R.id.tvName);
			holder.tvProgress = convertView.findViewById(R.id.tvProgress);
			holder.tvDateTime = convertView.findViewById(R.id.tvDateTime);

			convertView.setTag(holder);
		}

		// 画面の作成
		switch (learningSet.getLearningSetModeType()) {
			case VERSION: {
				holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_deep_purple);
				holder.tvHeader.setText(mContext.getString(R.string.header_workbook_version));
				break;
			}
			case ITEM_TYPE: {
				holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_blue);
				holder.tvHeader.setText(mContext.getString(R.string.header_item_type));
				break;
			}
			case OVERCOME_WEAKNESS: {
				holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_green);
				holder.tvHeader.setText(mContext.getString(R.string.header_weakness));
				break;
			}
			case COLOR_TAG: {
				holder.tvHeader.setBackgroundResource(R.drawable.frame_circle_amber);
				holder.tvHeader.setText(mContext.getString(R.string.header_color_tag));
				break;
			}
		}

		holder.tvName.setText(learningSet.getName());

		if (learningSet.isFinished()) {
			// The rate uses integer division and truncates: 7 correct out of 9 gives 700 / 9 = 77,
			// shown as "77% (7 / 9" followed by the unit.
			String progress = String.format(
					"%s %d%% (%d / %d%s)",
					mContext.getString(R.string.correct_answer_rate),
					(learningSet.getNumCorrectAnswers() * 100 / learningSet.getNumItems()),
					learningSet.getNumCorrectAnswers(),
					learningSet.getNumItems(),
					mContext.getString(R.string.question_unit));
			holder.tvProgress.setText(progress);
			// HH is the 0-23 hour field, so midnight shows as 00:00.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

			holder.tvDateTime.setText(
					mContext.getString(R.string.finish_date) +
							sdf.format(new Date(learningSet.getFinishedDateTime())));
		} else {
			// An unfinished set shows the one-based number of the last answered item: last
			// answered index 4 of 20 shows "5 / 20".
			String progress =
					mContext.getString(R.string.progress) +
							String.valueOf(learningSet.getLastAnsweredIndex() + 1) + " / " +
							learningSet.getNumItems() +
							mContext.getString(R.string.question_unit);
			holder.tvProgress.setText(progress);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

			holder.tvDateTime.setText(
					mContext.getString(R.string.start_date) +
							sdf.format(new Date(learningSet.getCreatedDateTime())));
		}

		return convertView;
	}

	/**
	 * Removes the set at this position from the shared list by object; this method does not call
	 * notifyDataSetChanged itself.
	 */
	public void deleteLearningSet(int position) {
		mLearningSets.getList().remove(getItem(position));
	}
}
