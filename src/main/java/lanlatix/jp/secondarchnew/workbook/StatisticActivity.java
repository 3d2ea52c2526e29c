/*
 * Statistics screen. onResume rebuilds every figure through Statistic.setMembers and writes it
 * into five TextViews, so counts changed elsewhere appear on return. Three buttons open the
 * by-version, by-item-type and finished-set screens. Two others ask for confirmation, then delete
 * either the answer history or the colour tags through DBAdapter and redraw the figures at once.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

/**
 * 統計画面: 全体の数字と、年度別・分野別・完了した学習セットの各画面への入り口、
 * 回答履歴と色タグのリセット。
 */
public class StatisticActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Looked up once in onCreate; showStatistic can rely on them because onResume always follows
	 * onCreate.
	 */
	private TextView mTvAllItemNum;
	private TextView mTvUserAnswerNum;
	private TextView mTvCorrectNum;
	private TextView mTvWrongNum;
	private TextView mTvTagNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic);

		mTvAllItemNum = findViewById(R.id.tvAllItemNum);
		mTvUserAnswerNum = findViewById(R.id.tvUserAnswerNum);
		mTvCorrectNum = findViewById(R.id.tvCorrectNum);
		mTvWrongNum = findViewById(R.id.tvWrongNum);
		mTvTagNum = findViewById(R.id.tvTagNum);

		findViewById(R.id.btnByWorkbookVersion).setOnClickListener(this);
		findViewById(R.id.btnByItemType).setOnClickListener(this);
		findViewById(R.id.btnFinishedLearningSets).setOnClickListener(this);
		findViewById(R.id.btnDeleteUserAnswers).setOnClickListener(this);
		findViewById(R.id.btnDeleteUserColorTags).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume rather than once, so returning from the sub-screens or from
		// other parts of the app shows current numbers.
		showStatistic();
	}

	// 統計の数字を表示
	private void showStatistic() {
		Statistic statistic = new Statistic();
		statistic.setMembers(getApplicationContext());
		String unit = getString(R.string.question_unit);
		mTvAllItemNum.setText(getString(R.string.all_item_num) + ": " + statistic.getAllItemNum() + unit);
		mTvUserAnswerNum.setText(getString(R.string.answered_item_num) + ": " + statistic.getUserAnswerNum() + unit);
		mTvCorrectNum.setText(getString(R.string.correct_item_num) + ": " + statistic.getCorrectUserAnswerNum() + unit);
		mTvWrongNum.setText(getString(R.string.wrong_item_num) + ": " + statistic.getWrongUserAnswerNum() + unit);
		// The three colour counts share one TextView, separated by two spaces.
		mTvTagNum.setText(getString(R.string.color_tag_red) + " " + statistic.getRedTagNum() + unit + "  "
				+ getString(R.string.color_tag_yellow) + " " + statistic.getYellowTagNum() + unit + "  "
				+ getString(R.string.color_tag_blue) + " " + statistic.getBlueTagNum() + unit);
	}

	@Override
	public void onClick(View v) {
		// A switch on R.id values needs them to be compile-time constants, which holds in an app
		// module but not in a library module.
		switch (v.getId()) {
			case R.id.btnByWorkbookVersion:
				startActivity(new Intent(this, StatisticByWorkbookVersionActivity.class));
				break;
			case R.id.btnByItemType:
				startActivity(new Intent(this, StatisticByItemTypeActivity.class));
				break;
			case R.id.btnFinishedLearningSets:
				startActivity(new Intent(this, FinishedLearningSetsActivity.class));
				break;
			case R.id.btnDeleteUserAnswers:
				// true selects answer deletion in confirmDelete and false selects colour tag
				// deletion.
				confirmDelete(getString(R.string.confirm_delete_user_answers), true);
				break;
			case R.id.btnDeleteUserColorTags:
				confirmDelete(getString(R.string.confirm_delete_user_color_tags), false);
				break;
		}
	}

	// 確認ダイアログを表示し、OKなら回答履歴(isAnswers)または色タグを削除する
	private void confirmDelete(String msg, final boolean isAnswers) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirm));
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The writable connection is opened only after OK; Cancel has no listener and
				// touches nothing.
				DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
				dbAdapter.openForWrite();
				if (isAnswers) {
					dbAdapter.deleteUserAnswers();
				} else {
					dbAdapter.deleteUserColorTags();
				}
				dbAdapter.close();
				// Redraws here because a dialog does not pause the activity, so onResume will not
				// run to refresh the figures.
				showStatistic();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}
}
