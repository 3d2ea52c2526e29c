/*
 * Lets the user set up and start a new learning set. onCreate reads the mode type and id from the
 * Intent and wires two seek bars. onResume loads candidate items from DBAdapter into
 * mItemsBeforeFilter according to that mode and id, then changeCtrlStatus filters them into
 * mItemsAfterFilter and resets the count bar. The start button saves the first N filtered items as
 * a new learning set, shuffled if the random switch is on, and opens ItemActivity with the new id.
 * The not-answered switch and the wrong-answer bar each rebuild mItemsAfterFilter from
 * mItemsBeforeFilter, so the later one decides the list.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LearningSetDetailActivity extends AppCompatActivity implements  View.OnClickListener {

	private TextView mTvLearningSetMode;
	private Switch mSwRandom;
	private Switch mSwNotAnsweredMode;
	private TextView mTvOnlyNotAnsweredMode;
	private TextView mTvNumLearningSet;
	private Button mBtnStartWithSettingAbove;
	private SeekBar mSeekBarItemsNumToAnswer;
	private TextView mTvWrongAnswerNum;
	private SeekBar mSeekBarWrongAnswerNum;
	private RelativeLayout mRelativeWrongAnswerNum;
	/**
	 * Mode chosen by the launching screen; together with mId it selects the DBAdapter query in
	 * onResume, and it is stored on the saved set.
	 */
	private LearningSetModeType mType;
	/**
	 * Read with a default of 0; in the modes that switch on it, only 1 and 2 (or 1 to 3 for
	 * COLOR_TAG) load anything, so any other value leaves the list empty.
	 */
	private int mId;
	/**
	 * Every candidate loaded by onResume; it is only ever replaced, never changed in place, so
	 * each filter can be rebuilt from it.
	 */
	private List<Item> mItemsBeforeFilter;
	/**
	 * Working list that sets the count bar's max and supplies the saved items; it is rebuilt by
	 * changeCtrlStatus and by the wrong-answer bar, and shuffled in place on save.
	 */
	private List<Item> mItemsAfterFilter;

	/**
	 * The wrong-answer bar starts at 0, so its label and its threshold are both offset by this
	 * value.
	 */
	private static final int MIN_NUM_WRONG_ANSWER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_set_detail);
		Intent intent = getIntent();
		// A missing id reads as 0; both keys must match the ones the launching screen put.
		mId = intent.getIntExtra("INTENT_KEY_LEARNING_SET_MODE_ID", 0);
		mType = (LearningSetModeType) intent.getSerializableExtra("INTENT_KEY_LEARNING_SET_MODE_TYPE");

		mTvLearningSetMode = findViewById(R.id.tvLearningSetMode);
		mSwRandom = findViewById(R.id.swRandom);
		mTvOnlyNotAnsweredMode = findViewById(R.id.tvOnlyNotAnsweredMode);
		mSwNotAnsweredMode = findViewById(R.id.swNotAnsweredMode);
		mTvNumLearningSet = findViewById(R.id.tvNumLearningSet);
		mBtnStartWithSettingAbove = findViewById(R.id.btnStartWithAboveSetting);
		mBtnStartWithSettingAbove.setOnClickListener(this);
		mSeekBarItemsNumToAnswer = findViewById(R.id.seekBarItemsNumToAnswer);
		mSeekBarItemsNumToAnswer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Only the label changes while dragging; the start button's state is decided when
				// the drag ends.
				mTvNumLearningSet.setText(i + getString(R.string.question_unit));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A count of 0 would save an empty set, so the button stays off until at least one
				// item is chosen.
				if (mSeekBarItemsNumToAnswer.getProgress() == 0){
					mBtnStartWithSettingAbove.setEnabled(false);
				} else {
					mBtnStartWithSettingAbove.setEnabled(true);
				}
			}
		});
		mRelativeWrongAnswerNum = findViewById(R.id.relativeWrongAnswerNum);
		mTvWrongAnswerNum = findViewById(R.id.tvWrongAnswerNum);
		mSeekBarWrongAnswerNum = findViewById(R.id.seekBarWrongAnswerNum);
		mSeekBarWrongAnswerNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// The label shows i + 1 because progress 0 stands for at least one wrong answer.
				mTvWrongAnswerNum.setText(String.valueOf((i + MIN_NUM_WRONG_ANSWER)) + getString(R.string.times_unit_more_than));

				mItemsAfterFilter = new ArrayList<>();
				for (Item item : mItemsBeforeFilter) {
					// Keeps items missed more than i times, which matches the label: progress 0
					// shows 1 and keeps counts of 1 or more, and progress 2 shows 3 and keeps
					// counts of 3 or more.
					if (item.getWrongAnswerNums() > i) {
						mItemsAfterFilter.add(item);
					}
				}
				// The saved set, shuffled or not, is drawn only from the items that pass the bar;
				// the count bar is reset to their full count.
				mSeekBarItemsNumToAnswer.setMax(mItemsAfterFilter.size());
				mSeekBarItemsNumToAnswer.setProgress(mItemsAfterFilter.size());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered again on every resume; only the item-type and workbook modes refilter here,
		// because the other modes disable this switch below.
		mSwNotAnsweredMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.openForRead();
				switch (mType) {
					case OVERCOME_WEAKNESS:
						break;
					case ITEM_TYPE:
					case VERSION:
						changeCtrlStatus();
						break;
					case COLOR_TAG:
						break;
				}
				db.close();
			}
		});

		// Starts empty, so a mode or id with no matching case ends at the no-items dialog.
		mItemsBeforeFilter = new ArrayList<>();
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.openForRead();
		switch (mType) {
			case OVERCOME_WEAKNESS:
				switch (mId) {
					case 1:
						mItemsBeforeFilter = db.getItemsWithUserAnswerIfExistsWrongAnswerLately();
						mTvLearningSetMode.setText(getString(R.string.wrong_answer_lately));
						mSwNotAnsweredMode.setEnabled(false);
						mTvOnlyNotAnsweredMode.setTextColor(getResources().getColor(R.color.grey6));
						break;
					case 2:
						mItemsBeforeFilter = db.getItemsWithUserAnswerIfExistsWrongAnswerRanking();
						mTvLearningSetMode.setText(getString(R.string.wrong_answer_ranking));
						mSwNotAnsweredMode.setEnabled(false);
						mTvOnlyNotAnsweredMode.setTextColor(getResources().getColor(R.color.grey6));

						mRelativeWrongAnswerNum.setVisibility(View.VISIBLE);
						if (mItemsBeforeFilter.size() > 0) {
							// The top of the range comes from the first item's count, e.g. a first
							// item with 5 wrong answers gives max 4, so the labels run from 1 to
							// 5.
							mSeekBarWrongAnswerNum.setMax(mItemsBeforeFilter.get(0).getWrongAnswerNums() - MIN_NUM_WRONG_ANSWER);
							mSeekBarWrongAnswerNum.setProgress(0);
							mTvWrongAnswerNum.setText(String.valueOf(MIN_NUM_WRONG_ANSWER) + getString(R.string.times_unit_more_than));
						}
						break;
				}
				break;
			case ITEM_TYPE:
				mItemsBeforeFilter = db.getItemsWithUserAnswerIfExistsByItemTypeId(mId);
				ItemType itemType = db.getItemTypeById(mId);
				mTvLearningSetMode.setText(itemType.getName());
				break;
			case VERSION:
				Workbook workbook = db.getWorkbookWithIdAndNameById(mId);
				mItemsBeforeFilter = db.getItemsWithUserAnswerIfExistsByWorkbookId(mId);
				mTvLearningSetMode.setText(workbook.getName());
				break;
			case COLOR_TAG:

				switch (mId) {
					case 1:
						mItemsBeforeFilter = db.getItemIdsByColorTag(ColorTag.RED);
						mTvLearningSetMode.setText(getString(R.string.color_tag_red));
						break;
					case 2:
						mItemsBeforeFilter = db.getItemIdsByColorTag(ColorTag.YELLOW);
						mTvLearningSetMode.setText(getString(R.string.color_tag_yellow));
						break;
					case 3:
						mItemsBeforeFilter = db.getItemIdsByColorTag(ColorTag.BLUE);
						mTvLearningSetMode.setText(getString(R.string.color_tag_blue));
						break;
				}

				mSwNotAnsweredMode.setEnabled(false);
				mTvOnlyNotAnsweredMode.setTextColor(getResources().getColor(R.color.grey6));
				break;
		}
		db.close();

		// With no candidates, OK on the dialog closes the screen; changeCtrlStatus still runs
		// first and disables the start button.
		if (mItemsBeforeFilter.size() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.no_exists_item));
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
			});
			alert.create().show();
		}

		changeCtrlStatus();
	}

	/**
	 * Applies the not-answered switch to mItemsBeforeFilter, updates the count label, and resets
	 * the count bar so that it takes every filtered item.
	 */
	private void changeCtrlStatus() {

		if (mSwNotAnsweredMode.isChecked()) {
			mItemsAfterFilter = new ArrayList<>();
			for (Item item : mItemsBeforeFilter) {
				// A null user answer marks an item that was never answered.
				if (item.getUserAnswer() == null) {
					mItemsAfterFilter.add(item);
				}
			}
		} else {
			// A copy, so the shuffle on save reorders only the working list and leaves
			// mItemsBeforeFilter in load order.
			mItemsAfterFilter = new ArrayList<>(mItemsBeforeFilter);
		}

		mTvNumLearningSet.setText(mItemsAfterFilter.size() + " " + getString(R.string.question_unit));

		mSeekBarItemsNumToAnswer.setMax(mItemsAfterFilter.size());
		mSeekBarItemsNumToAnswer.setProgress(mItemsAfterFilter.size());

		// This check is repeated here because setProgress does not call onStopTrackingTouch, which
		// applies the same rule only for drags.
		if (mSeekBarItemsNumToAnswer.getProgress() == 0){
			mBtnStartWithSettingAbove.setEnabled(false);
		} else {
			mBtnStartWithSettingAbove.setEnabled(true);
		}


	}

	/**
	 * Builds a LearningSet from the chosen items, stamped with the current time, the mode, the id
	 * and both switch states, writes it through a write-mode DBAdapter and returns the new row id.
	 */
	private long saveLearningSetInDb() {
		List<Item> items = new ArrayList<>();
		// ランダム設定適用
		if (mSwRandom.isChecked()) {
			// Shuffles the working list itself, so the loop below takes a random N instead of the
			// first N in load order.
			Collections.shuffle(mItemsAfterFilter);
		}
		// Progress cannot exceed the list size, because the bar's max was last set to that size.
		for (int i = 0; i < mSeekBarItemsNumToAnswer.getProgress(); i ++) {
			items.add(mItemsAfterFilter.get(i));
		}
		// 問題集を生成
		LearningSet ls = new LearningSet(items, System.currentTimeMillis(), mType, mId,
				mSwRandom.isChecked(), mSwNotAnsweredMode.isChecked());
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.openForWrite();
		// 問題集テーブルに追加
		long learningSetId = db.saveLearningSet(ls);
		db.close();

		return learningSetId;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnStartWithAboveSetting:
				// The id is narrowed to int for ItemActivity, and this screen finishes so that
				// back does not return to the settings.
				long learningSetId = saveLearningSetInDb();
				Intent intent = new Intent(this, ItemActivity.class);
				intent.putExtra("INTENT_KEY_LEARNING_SET_ID", (int) learningSetId);
				startActivity(intent);
				finish();
				break;
		}
	}
}
