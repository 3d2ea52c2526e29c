/*
 * Shows one quiz item (header number, name, question text, optional drawable image, numbered
 * options and an initially hidden explanation) and lets the user toggle options until the item
 * reports its answer as finished. The item arrives as JSON in the arguments and is rebuilt in
 * onCreate, so onCreateView and onResume both depend on mItem being set first. onCreateView builds
 * one tappable row per option, onResume fills the texts and image using the saved text size, and
 * changeCtrlStatus recolors rows from the item's user and correct answer numbers. When a tap
 * completes the answer, the fragment notifies ItemActivity and writes the answer and the current
 * index through DBAdapter.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends Fragment {

	static final String TAG = "ItemFragment";

	private static final String BKEY_CURRENT_ITEM_IDX = "BKEY_CURRENT_ITEM_IDX";
	private static final String BKEY_LEARNING_SET_ID = "BKEY_LEARNING_SET_ID";
	private static final String BKEY_ITEM = "BKEY_ITEM";

	/**
	 * Extra bottom space in dp kept under the options; the spacer adds 88 dp to it, giving 136 dp.
	 */
	private int BOTTOM_MARGIN_FOR_AD = 48;

	private TextView mTvQuestionHeaderItemNum;

	private TextView mTvItemName;
	private String mQuestion;

	private TextView mTvQuestion;
	private String imgFileName;

	private LinearLayout mLinearOptionContainer;
	private List<RelativeLayout> mOptionContainers;
	private List<TextView> mTvOptions;
	private LinearLayout mLinearExplanation;
	private TextView mTvExplanation;
	private LinearLayout mLinearSpacer;
	private Item mItem;
	private int mCurrentItemIdx;
	private int mLearningSetId;

	private ImageView mImgQuestion;

	Bitmap mBitmap;

	/**
	 * The item is packed as a Gson JSON string so the arguments bundle can carry it; the index is
	 * zero-based and is shown as Q(index + 1).
	 */
	public static ItemFragment newInstance(
			int currentItemIdx,
			int learningSetId,
			Item item) {
		ItemFragment itemFragment = new ItemFragment();

		Bundle args = new Bundle();
		args.putInt(BKEY_CURRENT_ITEM_IDX, currentItemIdx);
		args.putInt(BKEY_LEARNING_SET_ID, learningSetId);
		String itemJson = new Gson().toJson(item);
		args.putString(BKEY_ITEM, itemJson);

		itemFragment.setArguments(args);

		return itemFragment;
	}

	public ItemFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mCurrentItemIdx = args.getInt(BKEY_CURRENT_ITEM_IDX);
			mLearningSetId = args.getInt(BKEY_LEARNING_SET_ID);
			String itemJson = args.getString(BKEY_ITEM);
			// The item is a new object decoded from JSON, so answer changes made here do not reach
			// the caller's Item; they leave the fragment only through the activity callback and
			// the database write.
			mItem = new Gson().fromJson(itemJson, Item.class);
			mQuestion = mItem.getQuestion();
			imgFileName = mItem.getImgFileName();
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_item_with_ad,
				container,
				false);

		mTvQuestionHeaderItemNum = view.findViewById(R.id.tvQuestionHeaderItemNum);

		mTvItemName = view.findViewById(R.id.tvItemName);
		mTvQuestion = view.findViewById(R.id.tv_question);

		mImgQuestion = view.findViewById(R.id.imgQuestion);

		mLinearOptionContainer = view.findViewById(R.id.linearOptionContainer);
		mOptionContainers = new ArrayList<RelativeLayout>();
		mTvOptions = new ArrayList<TextView>();
		// Rows are created in option list order, so row i holds option i and shows the label i +
		// 1; changeCtrlStatus looks rows up by option number minus one, which lines up only while
		// option numbers run 1..n in this order.
		for (int i = 0; i < mItem.getOptions().size(); i++) {
			final RelativeLayout optionContainer = (RelativeLayout) getActivity()
					.getLayoutInflater()
					.inflate(R.layout.relative_option, mLinearOptionContainer, false);
			// The option number is stored as an Integer tag and read back in the click listener to
			// decide which answer to toggle.
			optionContainer.setTag(mItem.getOptions().get(i).getNum());
			TextView tvHeaderOptionNum = optionContainer.findViewById(R.id.tvHeaderOptionNum);
			tvHeaderOptionNum.setText(String.valueOf(i + 1));
			mLinearOptionContainer.addView(optionContainer);

			TextView tvOption = optionContainer.findViewById(R.id.tvOption);
			mTvOptions.add(tvOption);

			optionContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Once the item is finished, further taps are ignored and the result stays
					// fixed.
					if (mItem.isFinishedAnswer()) {
						return;
					}

					int optionNum = (Integer) v.getTag();
					// getTag returns Object, so contains and remove match by value; tapping a
					// selected option deselects it, otherwise addUserAnswerNum records it together
					// with the learning set id.
					if (mItem.getUserAnswerNums().contains(v.getTag())) {
						mItem.getUserAnswerNums().remove(v.getTag());
					} else {
						mItem.addUserAnswerNum(optionNum, mLearningSetId);
					}
					changeCtrlStatus();

					// This second check sees whether this tap completed the answer; the spacer is
					// removed from layout and the activity gets a scroll target 120 dp above the
					// bottom of the options.
					if (mItem.isFinishedAnswer()) {
						mLinearSpacer.setVisibility(View.GONE);

						// 回答完了をアクティビティに通知する
						int y = mLinearOptionContainer.getBottom() - Utils.getPxByDP(getActivity(), 120);
						((ItemActivity) getActivity()).lastAnswerOptionOnClick(mItem, y);

						// 回答を保存する
						DBAdapter dbAdapter = new DBAdapter(getActivity());
						// Each save opens its own write connection and closes it after storing the
						// answer and this item's index as the learning set's last answered index.
						dbAdapter.openForWrite();
						dbAdapter.saveUserAnswer(mItem.getUserAnswer());
						// 現在の問題インデックスを保存する
						dbAdapter.updateLearningSetLastAnswerIndex(mLearningSetId, mCurrentItemIdx);
						dbAdapter.close();
					}
				}
			});
			mOptionContainers.add(optionContainer);
		}

		// The spacer is created only for items not yet answered, so an already finished item
		// starts without the extra gap; the click path hides it, which relies on it having been
		// created here.
		if (mItem.isFinishedAnswer() == false) {
			mLinearSpacer = new LinearLayout(getActivity());
			mLinearOptionContainer.addView(mLinearSpacer);
			LinearLayout.LayoutParams linearLayoutParams =
					(LinearLayout.LayoutParams) mLinearSpacer.getLayoutParams();
			// addView on a LinearLayout gives the spacer LinearLayout.LayoutParams, so the cast
			// holds; the bottom margin is (48 + 88) dp converted to pixels.
			linearLayoutParams.setMargins(
					0,
					0,
					0,
					Utils.getPxByDP(
							getActivity(),
							BOTTOM_MARGIN_FOR_AD + 88));
			mLinearSpacer.setLayoutParams(linearLayoutParams);
		}

		mLinearExplanation = view.findViewById(R.id.linearExplanation);
		mTvExplanation = view.findViewById(R.id.tvExplanation);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The shared size, defaulting to 18, is read on every resume so a size saved by
		// changeTextSize is applied here.
		int textSize = sharedPreferences.getInt("TEXTSIZE_SHAREPRE", 18);

		mTvQuestionHeaderItemNum.setText("Q" + String.valueOf(mCurrentItemIdx + 1));
		mTvItemName.setText(mItem.getName());
		mTvQuestion.setText(mQuestion);
		mTvQuestion.setTextSize(textSize);

		if (imgFileName != null && !imgFileName.equals("")) {
			// 拡張子を除くファイル名
			String imgFilePrefix = imgFileName.substring(0, imgFileName.lastIndexOf("."));

			// The drawable is found by name: "q12.png" becomes "q12" and is looked up as a field
			// of R.drawable; if no such field exists the exception is swallowed and id stays 0.
			int id = 0;
			try {
				id = R.drawable.class.getField(imgFilePrefix).getInt(null);
			} catch (Exception e) {
			}

			// 画像の取得
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// The decoded bitmap is held in mBitmap so onDetach can recycle it.
			mBitmap = BitmapFactory.decodeResource(getResources(), id, options);

			mImgQuestion.setImageBitmap(mBitmap);
			// The resource id rides on the view tag so the zoom dialog can show the same drawable.
			mImgQuestion.setTag(id);

			mImgQuestion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();

					DialogFragmentZoomImage dialogFragmentZoomImage = new DialogFragmentZoomImage();
					Bundle bundle = new Bundle();
					bundle.putInt("id", (Integer) v.getTag());
					dialogFragmentZoomImage.setArguments(bundle);
					dialogFragmentZoomImage.show(ft, "");
				}
			});
		}

		// Option texts are filled here, relying on mTvOptions following the item's option order.
		for (int i = 0; i < mTvOptions.size(); i++) {
			TextView tvOption = mTvOptions.get(i);
			tvOption.setText(mItem.getOptions().get(i).getText());
			tvOption.setTextSize(textSize);
		}
		mTvExplanation.setText(mItem.getExplanation());
		mTvExplanation.setTextSize(textSize);

		// Restores row colors and explanation visibility for the current answer state, such as
		// when returning to a finished item.
		changeCtrlStatus();
	}

	/**
	 * Steps the shared text size by 4 and saves it: from 18, plus gives 22, 26, 30, 34, 38 and
	 * then stops because 38 is not below 38; minus gives 14, 10, 6 and stops at 6. Only this
	 * fragment's question, options and explanation are resized.
	 */
	public void changeTextSize(boolean isPlus) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int textSize =
				preferences.getInt("TEXTSIZE_SHAREPRE", 18);

		if (isPlus) {
			if (textSize < 38) {
				textSize += 4;
			}
		} else {
			if (textSize > 8) {
				textSize -= 4;
			}
		}

		mTvQuestion.setTextSize(textSize);

		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("TEXTSIZE_SHAREPRE", textSize);
		// commit writes synchronously, so the next read of the preference sees the new size.
		edit.commit();

		mTvQuestion.setTextSize(textSize);
		for (int i = 0; i < mTvOptions.size(); i++) {
			mTvOptions.get(i).setTextSize(textSize);
		}
		mTvExplanation.setTextSize(textSize);
	}

	/**
	 * Paints each option row from the item's state: before finishing, chosen rows are highlighted
	 * and the rest reset; after finishing, chosen and correct rows get the correct background and
	 * tick, chosen but wrong rows the selected background and wrong mark, and unchosen correct
	 * rows the correct background.
	 */
	private void changeCtrlStatus() {

		// 選択肢の色の処理
		for (Integer num = 1; num < mItem.getOptions().size() + 1; num++) {
			if (mItem.isFinishedAnswer()) {
				if (mItem.getUserAnswerNums().contains(num)
						&& mItem.getCorrectAnswerNums().contains(num)) {
					mOptionContainers.get(num - 1).setBackgroundResource(R.drawable.workbook_item_option_correct_bkground);
					ImageView ivSmallResultCorrect = mOptionContainers.get(num - 1).findViewById(R.id.ivSmallResultCorrect);
					ivSmallResultCorrect.setVisibility(View.VISIBLE);
				} else if (mItem.getUserAnswerNums().contains(num)) {
					mOptionContainers.get(num - 1).setBackgroundResource(R.drawable.workbook_item_option_selected_bkground);
					ImageView ivSmallResultWrong= mOptionContainers.get(num - 1).findViewById(R.id.ivSmallResultWrong);
					ivSmallResultWrong.setVisibility(View.VISIBLE);
				} else if (mItem.getCorrectAnswerNums().contains(num)) {
					mOptionContainers.get(num - 1).setBackgroundResource(R.drawable.workbook_item_option_correct_bkground);
				}
				// 解説の表示
				mLinearExplanation.setVisibility(View.VISIBLE);
			} else {
				if (mItem.getUserAnswerNums().contains(num)) {
					mOptionContainers.get(num - 1).setBackgroundResource(R.drawable.workbook_item_option_selected_bkground);
				} else {
					mOptionContainers.get(num - 1).setBackgroundResource(R.drawable.workbook_item_option_bkground);
				}
			}
		}
	}

	@Override
	public void onDetach() {
		// The bitmap is recycled and the image view cleared when the fragment leaves its activity;
		// onResume decodes the image again if the fragment is shown anew.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mImgQuestion != null) {
			// 画像の参照を外す
			mImgQuestion.setImageDrawable(null);
		}

		super.onDetach();
	}
}
