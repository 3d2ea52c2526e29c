/*
 * Shows the score and the outcome of each item for one learning set, identified by the id in the
 * launching Intent. onResume reloads the set and all its members from DBAdapter each time the
 * screen comes back, fills the header, and hands the set to ResultItemAdapter. Tapping a row
 * stores that row's index as the set's last answer index and reopens ItemActivity on the same set.
 * Leaving through back or the home menu item may first open the rate prompt or the share prompt,
 * depending on their check methods.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.MainActivityWithoutMenu;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.AskForRateActivity;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.SnsShareActivity;

public class ResultActivity extends AppCompatActivity {

	private TextView mTvResult;
	private TextView mTvLearningSetMode;
	private TextView mTvRandom;
	private LearningSet mLearningSet;
	private int mLearningSetId;
	private ListView mLvResultItems;
	private ResultItemAdapter mResultItemAdapter;
	private Button mBtnPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		Bundle extras = getIntent().getExtras();
		// Read with getInt, so a missing key yields 0.
		mLearningSetId = extras.getInt("INTENT_KEY_LEARNING_SET_ID");

		mTvResult = findViewById(R.id.tvResult);
		mTvLearningSetMode = findViewById(R.id.tvLearningSetMode);
		mTvRandom = findViewById(R.id.tvRandom);
		mLvResultItems = findViewById(R.id.lvResultItems);
		mLvResultItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 選択した問題のインデックスを更新して、表示へ
				DBAdapter db = new DBAdapter(getApplicationContext());
				db.openForWrite();
				// The row position becomes the last answer index, which relies on the list rows
				// following the set's item order.
				db.updateLearningSetLastAnswerIndex(mLearningSetId, i);
				db.close();

				Intent intent = new Intent(ResultActivity.this, ItemActivity.class);
				intent.putExtra("INTENT_KEY_LEARNING_SET_ID", mLearningSetId);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When the rate prompt is due, it opens and the back event still reaches super, so
				// this screen closes behind it; when only the share prompt is due, returning false
				// skips the default back handling and this screen stays.
				if (AskForRateActivity.checkIfShowAskForRateActivity(getApplicationContext())) {
					startActivity(new Intent(this, AskForRateActivity.class));
				} else if (SnsShareActivity.checkIfShowAskForSnsShare(getApplicationContext())) {
					startActivity(new Intent(this, SnsShareActivity.class));
					return false;
				}
				return super.onKeyDown(keyCode, event);
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 学習セットの読み込み
		DBAdapter db = new DBAdapter(getApplicationContext());
		db.openForRead();
		// Reloaded on each resume, so returning from ItemActivity shows the stored state as it is
		// now.
		mLearningSet = db.getLearningSetWithAllMembersById(mLearningSetId);
		db.close();
		mTvLearningSetMode.setText(mLearningSet.getName());
		// The rate uses integer division, so 7 correct out of 9 gives 700 / 9 = 77, and the text
		// reads the rate label followed by 77% (7 / 9).
		mTvResult.setText(String.format("%s %d%% (%d / %d)",
				getString(R.string.correct_answer_rate),
				mLearningSet.getNumCorrectAnswers() * 100 / mLearningSet.getItems().size(),
				mLearningSet.getNumCorrectAnswers(),
				mLearningSet.getItems().size()
				)
		);

		if (mLearningSet.isRandom()) {
			mTvRandom.setText(getString(R.string.on));
		} else {
			mTvRandom.setText(getString(R.string.off));
		}
		// リスト表示
		mResultItemAdapter = new ResultItemAdapter(getApplicationContext(), mLearningSet);
		mLvResultItems.setAdapter(mResultItemAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.goHome) {
			// Home opens the rate prompt and returns false; otherwise it opens the share prompt
			// and falls through to super; only when neither is due does it clear the stack back to
			// the main screen.
			if (AskForRateActivity.checkIfShowAskForRateActivity(getApplicationContext())) {
				startActivity(new Intent(this, AskForRateActivity.class));
				return false;
			} else if (SnsShareActivity.checkIfShowAskForSnsShare(getApplicationContext())) {
				startActivity(new Intent(this, SnsShareActivity.class));
			} else {
				Intent intent = new Intent(this, MainActivityWithoutMenu.class);
				// すでにインテントがスタックに存在する場合、それ以前の全てのActivityを終了し、既存のインテントを起動
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
