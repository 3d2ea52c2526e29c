/*
 * Shows a menu of three tappable areas (new learning, continue learning and statistics) and opens
 * the matching activity when one is tapped. The fragment registers itself as the click listener
 * for all three areas in onCreateView and picks the target by the id of the tapped view.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import lanlatix.jp.secondarchnew.R;

public class WorkbookFirstSelectFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workbook_first_select, container, false);
		
		RelativeLayout layoutNewLearning = view.findViewById(R.id.layoutNewLearning);
		layoutNewLearning.setOnClickListener(this);
		RelativeLayout layoutContinueLearning = view.findViewById(R.id.layoutContinueLearning);
		layoutContinueLearning.setOnClickListener(this);
		RelativeLayout layoutStatistic = view.findViewById(R.id.layoutStatistic);
		layoutStatistic.setOnClickListener(this);

		return view;
	}
	
	/**
	 * Only calls through to the superclass; there is no state to refresh on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Each case starts a new activity with a plain intent and no extras. A view id that matches
	 * none of the cases does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.layoutNewLearning:
			Intent selectLearningSetIntent = new Intent(getActivity(), SelectLearningSetModeActivity.class);
			startActivity(selectLearningSetIntent);
			break;
		case R.id.layoutContinueLearning:
			Intent continueActivity = new Intent(getActivity(), ContinueActivity.class);
			startActivity(continueActivity);

			break;
		case R.id.layoutStatistic:
			Intent statisticActivity = new Intent(getActivity(), StatisticActivity.class);
			startActivity(statisticActivity);
		// The statistics case has no break and falls through to here, which does nothing more than
		// break.
		default:
			break;
		}
		
	}
	
}
