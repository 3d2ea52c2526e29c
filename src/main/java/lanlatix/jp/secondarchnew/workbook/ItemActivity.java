/*
 * Runs a quiz screen that shows one item of a learning set at a time inside an ItemFragment, with
 * a footer ad slot and a fan of colour-tag buttons. onCreate binds views and ads. Each onResume
 * reloads the set from DBAdapter and reopens it at its last answered index. next() and previous()
 * move mCurrentItemIdx, rebuild the fragment with a slide animation, and refresh buttons, title
 * and menu. The fragment reports an answer through lastAnswerOptionOnClick, which unlocks moving
 * on. Finishing the last item stores the correct count and opens ResultActivity. mCurrentItemIdx,
 * mItem and mLearningSet are shared by every handler and must stay in step.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import lanlatix.jp.secondarchnew.MainActivityWithoutMenu;
import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.Ad;
import lanlatix.jp.secondarchnew.util.AdList;
import lanlatix.jp.secondarchnew.util.Config;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.HttpGetClickTask;
import lanlatix.jp.secondarchnew.util.HttpGetCounterTask;

public class ItemActivity extends SwipeActivity implements View.OnClickListener {
	private static final String TAG = "ItemActivity";

    /**
     * Holds the pos argument passed to the latest lastAnswerOptionOnClick call.
     */
    int mPos;

	// メンバー変数 -----------------------------------------------------------------------------------

	private boolean mIsShownColorTagBtns;

	// 色タグボタンのアニメーション量
	private int CENTER_BTN_TRANS_OFFSET_Y = 220;
	/**
	 * Pixel distances used both by the TranslateAnimations and by the margin and X changes that
	 * make the move stick, so each pair must stay equal or the buttons jump when an animation
	 * ends.
	 */
	private int SIDE_BTN_TRANS_OFFSET_X = 142;
	private int SIDE_BTN_TRANS_OFFSET_Y = 180;

    // 広告関連
    LinearLayout layoutAd;
    /**
     * Replaced in onCreate by the AdView found in the layout, so later code refers to the layout's
     * view rather than the one created in code.
     */
    AdView adView;
    ImageView mIvFooterAd;

	// ユーザデータ系
	private LearningSet mLearningSet;
	private Item mItem;
	/**
	 * Index into mLearningSet's item list; it drives the fragment, the title, the ad slot and the
	 * previous/next visibility.
	 */
	private int mCurrentItemIdx = 0;

	private ItemFragment mCurrentFragment;

	// 画面系
	private Button mBtnGoNext;
	private Button mBtnGoPrevious;
	private Button mBtnColorTagSelect;
	// 色タグ系ボタンのtranslateアニメーション復元用にXを保存
	private float mColorBtnOrgX;
	private Button mBtnRed;
	private Button mBtnYellow;
	private Button mBtnBlue;
    private RelativeLayout.LayoutParams mParamsBtnRed;
    private RelativeLayout.LayoutParams mParamsBtnYellow;
    private RelativeLayout.LayoutParams mParamsBtnBlue;
	private ScrollView mSvWorkbook;
	// 正解○ 不正解×
	private ImageView mImgGreenCircle;
	private ImageView mImgRedCross;

	
	// Extraデータ系
	private int mLearningSetId;
	/**
	 * When true, leaving early skips the unfinished-set confirmation dialog, in both the home menu
	 * item and the back key.
	 */
	private boolean mIsFromContinue;

	// メニュー
	private Menu mMenu;

	// Preferenceデータ系
	private boolean mIsMute;

	// 問題欄のアニメーション
	enum Anim { NONE, FORWARD, BACKWARD };
	
	
	// アクティビティライフサイクル ---------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Loads the shared ad list once; later screens reuse it while isSet() stays true.
        if (AdList.getInstance() == null || !AdList.getInstance().isSet()) {
            // 広告リストをセット
            AdList.getInstance().setAds();
        }


		// レイアウト
		setContentView(R.layout.activity_item_with_ad);

		// extraの受け取り
		mLearningSetId = this.getIntent().getExtras().getInt("INTENT_KEY_LEARNING_SET_ID");
		// Both extras are read with getExtras(), so this activity must be started with an Intent
		// that carries a bundle.
		mIsFromContinue = this.getIntent().getExtras().getBoolean("INTENT_KEY_IS_FROM_CONTINUE");

		// Viewの設定
		// 問題欄
		mSvWorkbook = findViewById(R.id.svWorkbook);
		// 〇x
		mImgGreenCircle = findViewById(R.id.imgGreenCircle);
		mImgRedCross = findViewById(R.id.imgRedCross);


		// ボタン

		mBtnGoPrevious = findViewById(R.id.btnGoPrevious);
		mBtnGoPrevious.setOnClickListener(this);
		mBtnGoNext = findViewById(R.id.btnGoNext);
		mBtnGoNext.setOnClickListener(this);

		mBtnColorTagSelect = findViewById(R.id.btnColorTagSelect);
		mBtnRed = findViewById(R.id.btnRed);
		mBtnYellow = findViewById(R.id.btnYellow);
		mBtnBlue = findViewById(R.id.btnBlue);

        // 広告


        mIvFooterAd=findViewById(R.id.ivFooterAd);
        mIvFooterAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the ad slot from the current item; the value wraps around, so if NUM_SLOTS
                // were 5, item index 7 would use slot 2, the same slot setItemFragment chose for
                // display.
                int contentId =(mCurrentItemIdx % AdList.NUM_SLOTS);
                if (AdList.getInstance() != null && AdList.getInstance().getAds() != null
                        && AdList.getInstance().getAds().get(contentId) != null
                        && AdList.getInstance().getAds().get(contentId).getUrl().length() != 0) {
                    // Reports the click for this slot before opening the ad URL in a viewer
                    // activity.
                    new HttpGetClickTask().execute("secondarch", String.valueOf(contentId));
                    Uri uri = Uri.parse(AdList.getInstance().getAds().get(contentId).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        // 広告枠のViewを定義
        adView = new AdView(this);
        // 広告ユニットIDを設定
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // 広告サイズを設定
        adView.setAdSize(AdSize.BANNER);
        // 広告をLinearLayoutに追加
        {
            // The code-built banner goes into layoutAd, which setItemFragment shows only for ADMOB
            // slots.
            layoutAd = findViewById(R.id.layoutAd);
            layoutAd.addView(adView);
            // 広告リクエストを行う
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        {
            // A second ad request is made for the AdView declared in the layout itself.
            adView = findViewById(R.id.adView);
            // 広告リクエストを行う
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


 	 }

	@Override
	public void onResume() {
		super.onResume();
		
		// 音の設定読み込み
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// Read on every resume so a mute change saved elsewhere is picked up.
		mIsMute = sp.getBoolean("ISMUTE_SHAREPRE_PREFIX", true);

		// ユーザデータ系をインスタンス変数に格納
		DBAdapter db = new DBAdapter(this.getApplicationContext());
		db.openForRead();
		// The whole set with its items is reloaded from the database on each resume, replacing any
		// in-memory answers with stored ones.
		mLearningSet = db.getLearningSetWithAllMembersById(mLearningSetId);
		db.close();

		//開始位置はlastAnsweredIndex
		mCurrentItemIdx = mLearningSet.getLastAnsweredIndex();

		// Set before setBtnStatus runs, since that method reads mItem for answered state and
		// colour tag.
		mItem = mLearningSet.getItems().get(mCurrentItemIdx);

		setItemFragment(Anim.NONE);

		// ボタン類のステータス更新
		setBtnStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	// 初期化メソッド ---------------------------------------------------------------------------------


	
	/**
	 * 問題一覧フラグメントを設定
	 * @param anim 画面の切り替わり方(NONEならアニメーションなし)
	 */
	private void setItemFragment(Anim anim) {
		
		// フラグメントの作成
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// NONE matches no case, so the first fragment after resume appears without a slide.
		switch (anim) {
		case FORWARD:
			fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
			break;
		case BACKWARD:
			fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
			break;
		}


		// 現在問題を保持(bundleに乗せるため)
		mItem = mLearningSet.getItems().get(mCurrentItemIdx);

		mCurrentFragment = ItemFragment.newInstance(mCurrentItemIdx, mLearningSet.getId(), mItem);
		// replace() drops the previous item's fragment from R.id.main, so only one ItemFragment is
		// shown.
		fragmentTransaction.replace(R.id.main, mCurrentFragment);

		fragmentTransaction.commit();

		//切り替わりのたびにスコリをTOPに移動
		mSvWorkbook.fullScroll(View.FOCUS_UP);


        {
            // Both ad areas are hidden first so a slot with an empty URL or an unknown type shows
            // nothing.
            int contentId =(mCurrentItemIdx % AdList.NUM_SLOTS);
            layoutAd.setVisibility(View.GONE);
            mIvFooterAd.setVisibility(View.GONE);

            // 広告のURLが空でなければ種別に応じて広告を表示
            if(AdList.getInstance() != null && AdList.getInstance().getAds() != null
                    && AdList.getInstance().getAds().get(contentId) != null
                    && AdList.getInstance().getAds().get(contentId).getUrl().length() != 0){
                Ad ad = AdList.getInstance().getAds().get(contentId);
                switch (ad.getType()) {
                    // Google広告を表示するパターン
                    case ADMOB:
                        // AdModの領域を表示
                        layoutAd.setVisibility(View.VISIBLE);
                        break;
                    // 自社広告の場合
                    case FLEX:
                        // 広告画像の領域を表示
                        mIvFooterAd.setVisibility(View.VISIBLE);
                        // 広告画像をセット
                        if(ad.getBitmap() != null){
                            // A FLEX slot whose bitmap is still null keeps whatever image the view
                            // showed before.
                            mIvFooterAd.setImageBitmap(ad.getBitmap());
                        }
                        break;
                    default:
                        break;
                }
            }

			//広告カウンタを追加
            new HttpGetCounterTask().execute("secondarch", String.valueOf(contentId));
        }

	}
	
	/**
	 * Refreshes the title, arrow buttons and colour-tag button from mCurrentItemIdx and mItem, so
	 * callers must update both first.
	 */
	private void setBtnStatus() {
		// 画面タイトルも更新
		getSupportActionBar().setTitle(getString(R.string.question) + " " + String.valueOf(mCurrentItemIdx + 1) + " / " + mLearningSet.getItems().size());
		
		// Previous is hidden only on the first item; in both branches Next appears only once the
		// current item has been answered, which keeps the user from skipping ahead.
		if ((mCurrentItemIdx == 0)) {
			
			// 1問目は戻るボタン非表示
			mBtnGoPrevious.setVisibility(View.INVISIBLE);
			
			// 回答済か？
			if (mItem.isFinishedAnswer()) { mBtnGoNext.setVisibility(View.VISIBLE);} else {mBtnGoNext.setVisibility(View.INVISIBLE); }
			
		} else { // 2問目以降
			
			// 戻るボタンはVISIBLE
			mBtnGoPrevious.setVisibility(View.VISIBLE);

			// 回答済か？
			if (mItem.isFinishedAnswer()) { mBtnGoNext.setVisibility(View.VISIBLE);} else {mBtnGoNext.setVisibility(View.INVISIBLE); }
		}
        // デバッグモードだったら
        if (Config.getInstance().isDebug()) {mBtnGoPrevious.setVisibility(View.VISIBLE); mBtnGoNext.setVisibility(View.VISIBLE);}
		
		// 色タグ系
		if (mItem.isFinishedAnswer()) {
			// Clearing any running animation first stops an earlier slide-in from leaving the
			// button drawn where its visibility says it is not.
			mBtnColorTagSelect.clearAnimation();
			mBtnColorTagSelect.setVisibility(View.VISIBLE);
		} else {
			mBtnColorTagSelect.clearAnimation();
			mBtnColorTagSelect.setVisibility(View.INVISIBLE);}
		this.setColorTagImg();
	}
	
	// イベントハンドラー -------------------------------------------------------------------------------
	
	@Override
	public void onClick(View view) {
		// Each colour button writes the tag to the database first, then to the in-memory item so
		// the icon updates without a reload, then folds the fan back.
		switch (view.getId()) {
			// --- 色タグ選択
			case R.id.btnRed:
				saveColorTagInDb(ColorTag.RED);
				mItem.setColorTag(ColorTag.RED);
				setColorTagImg();
				hideColorTagBtns();
				break;
			case R.id.btnYellow:
				saveColorTagInDb(ColorTag.YELLOW);
				mItem.setColorTag(ColorTag.YELLOW);
				setColorTagImg();
				hideColorTagBtns();
				break;
			case R.id.btnBlue:
				saveColorTagInDb(ColorTag.BLUE);
				mItem.setColorTag(ColorTag.BLUE);
				setColorTagImg();
				hideColorTagBtns();
				break;
			case R.id.btnColorTagSelect:
				if (mIsShownColorTagBtns) {
					hideColorTagBtns();
				} else {
					showColorTagBtns();
				} break;


	
			// --- 前に進む
			case R.id.btnGoNext:
				next(); break;
			// --- 後ろに戻る
			case R.id.btnGoPrevious:
				previous(); break;

			
		}

	}
	
	/**
	 * Opens a separate write connection per call and closes it before returning.
	 */
	private void saveColorTagInDb(ColorTag color) {
		// 色タグをデータベースに保存
		DBAdapter db = new DBAdapter(this.getApplicationContext());
		db.openForWrite();
		db.saveColorTagByItemId(color, mItem.getId());
		db.close();
	}
	

	/**
	 * Fans out the three colour buttons: red up-left, yellow straight up, blue up-right, each over
	 * 500 ms.
	 */
	private void showColorTagBtns() {
		if (mIsShownColorTagBtns) return; 
		mIsShownColorTagBtns = true;

		Animation inOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_0_to_180);
		mBtnColorTagSelect.startAnimation(inOut);
		
		// Saved before any movement so hideColorTagBtns can restore the exact starting X.
		mColorBtnOrgX = mBtnRed.getX();
		mBtnRed.setVisibility(View.VISIBLE);
		mParamsBtnRed = (RelativeLayout.LayoutParams) mBtnRed.getLayoutParams();

		// A view animation only moves where the button is drawn, so its end listener adds the same
		// offset to the real layout; e.g. red ends 142 px left via setX and 180 px higher via
		// bottomMargin.
		TranslateAnimation animRedTmp = new TranslateAnimation(0.0f, -SIDE_BTN_TRANS_OFFSET_X, 0.0f, -SIDE_BTN_TRANS_OFFSET_Y);
		animRedTmp.setDuration(500);
		animRedTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The animation is cleared before the layout change so its end offset is not added
				// on top of the new margin.
				mBtnRed.clearAnimation();
				mParamsBtnRed.bottomMargin += SIDE_BTN_TRANS_OFFSET_Y;
				mBtnRed.setX(mBtnRed.getX() - SIDE_BTN_TRANS_OFFSET_X);
				mBtnRed.setLayoutParams(mParamsBtnRed);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});

		mBtnRed.startAnimation(animRedTmp);
		
		mBtnYellow.setVisibility(View.VISIBLE);
		mParamsBtnYellow = (RelativeLayout.LayoutParams) mBtnYellow.getLayoutParams();

		// The centre button only moves vertically, so only its bottom margin is changed at the
		// end.
		TranslateAnimation animYellowTmp = new TranslateAnimation(0.0f, 0.0f, 0.0f, -CENTER_BTN_TRANS_OFFSET_Y);
		animYellowTmp.setDuration(500);
		animYellowTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				mBtnYellow.clearAnimation();
				mParamsBtnYellow.bottomMargin += CENTER_BTN_TRANS_OFFSET_Y;
				mBtnYellow.setLayoutParams(mParamsBtnYellow);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});

		mBtnYellow.startAnimation(animYellowTmp);
		
		mBtnBlue.setVisibility(View.VISIBLE);
		mParamsBtnBlue = (RelativeLayout.LayoutParams) mBtnBlue.getLayoutParams();

		TranslateAnimation animBlueTmp = new TranslateAnimation(0.0f, SIDE_BTN_TRANS_OFFSET_X, 0.0f, -SIDE_BTN_TRANS_OFFSET_Y);
		animBlueTmp.setDuration(500);
		animBlueTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				mBtnBlue.clearAnimation();
				mParamsBtnBlue.bottomMargin += SIDE_BTN_TRANS_OFFSET_Y;
				mBtnBlue.setX(mBtnBlue.getX() +SIDE_BTN_TRANS_OFFSET_X);
				mBtnBlue.setLayoutParams(mParamsBtnBlue);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});

		mBtnBlue.startAnimation(animBlueTmp);
	}
	
	/**
	 * Reverses showColorTagBtns; it depends on the layout params cached there, and the early
	 * return makes sure show ran first.
	 */
	private void hideColorTagBtns() {
		if (!mIsShownColorTagBtns) return; 
		mIsShownColorTagBtns = false;

		Animation inOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_180_to_0);
		mBtnColorTagSelect.startAnimation(inOut);
		
		// Side buttons are moved back to their original spot at once, then animated from the
		// fanned-out offset to zero, so they look as if they slide home while the real layout has
		// already reset.
		mBtnRed.setVisibility(View.INVISIBLE);
		mParamsBtnRed.bottomMargin -= SIDE_BTN_TRANS_OFFSET_Y;
		mBtnRed.setLayoutParams(mParamsBtnRed);

		mBtnRed.setX(mColorBtnOrgX);
		mParamsBtnRed = (RelativeLayout.LayoutParams) mBtnRed.getLayoutParams();

		TranslateAnimation animRedTmp = new TranslateAnimation(-SIDE_BTN_TRANS_OFFSET_X, 0.0f, -SIDE_BTN_TRANS_OFFSET_Y, 0.0f);
		animRedTmp.setDuration(500);

		animRedTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The animation makes the button visible only while it slides back, then hides it
				// again at the end.
				mBtnRed.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnRed.clearAnimation();
				mBtnRed.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});

		mBtnRed.startAnimation(animRedTmp);


		mParamsBtnYellow = (RelativeLayout.LayoutParams) mBtnYellow.getLayoutParams();


		// Yellow is handled the other way round: it animates 220 px down from its raised spot and
		// only then loses the margin, so the end state matches the red and blue buttons.
		TranslateAnimation animYellowTmp = new TranslateAnimation(0.0f, 0.0f, 0.0f, CENTER_BTN_TRANS_OFFSET_Y);
		animYellowTmp.setDuration(500);
		animYellowTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnYellow.clearAnimation();
				mParamsBtnYellow.bottomMargin -= CENTER_BTN_TRANS_OFFSET_Y;
				mBtnYellow.setLayoutParams(mParamsBtnYellow);
				mBtnYellow.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		mBtnYellow.startAnimation(animYellowTmp);


		mBtnBlue.setVisibility(View.INVISIBLE);
		mParamsBtnBlue.bottomMargin -= SIDE_BTN_TRANS_OFFSET_Y;
		mBtnBlue.setLayoutParams(mParamsBtnBlue);

		mBtnBlue.setX(mColorBtnOrgX);
		mParamsBtnBlue = (RelativeLayout.LayoutParams) mBtnBlue.getLayoutParams();

		// Starts 142 px right and 180 px up of the restored spot, mirroring the red button.
		TranslateAnimation animBlueTmp = new TranslateAnimation(SIDE_BTN_TRANS_OFFSET_X, 0.0f, -SIDE_BTN_TRANS_OFFSET_Y, 0.0f);
		animBlueTmp.setDuration(500);
		animBlueTmp.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mBtnBlue.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnBlue.clearAnimation();
				mBtnBlue.setVisibility(View.INVISIBLE);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});

		mBtnBlue.startAnimation(animBlueTmp);
	}

	/**
	 * Steps back one item; on the first item nothing happens.
	 */
	@Override
	protected void previous() {
		// 0問目じゃなければbackに
		if (mCurrentItemIdx > 0) {

			// 色タグボタン非表示に
			hideColorTagBtns();

			// 現在の問題Idxを1引いて
			mCurrentItemIdx--;
			
			// フラグメントを前のアニメーションで作り直して 
			setItemFragment(Anim.BACKWARD);

			// 問題を1つ前に
			mItem = mLearningSet.getItems().get(mCurrentItemIdx);
			
			// 表示状態の更新
			hideAnswerResultImgs();
			// Uses mMenu, so this path relies on onCreateOptionsMenu having run already.
			setMenuItemStatus();
			setBtnStatus();
			
			// ○×のアニメーションを停止
			mImgGreenCircle.clearAnimation();
			mImgRedCross.clearAnimation();
		}
	}

	@Override
	protected void next() {
		// デバッグモードでなく、回答済でもなければcancel
		if (Config.getInstance().isDebug() == false && mItem.isFinishedAnswer() == false) return;

		// 最後の問題でなければ
		if (mCurrentItemIdx + 1 < mLearningSet.getItems().size()) {
			
			hideColorTagBtns();

			// 現在の問題Idxを1増やして
			mCurrentItemIdx++;
			
			// フラグメントを次へのアニメーションで作り直す 
			setItemFragment(Anim.FORWARD);

			// 現問題を1進めて
			mItem = mLearningSet.getItems().get(mCurrentItemIdx);
			
			// 表示状態の更新
			hideAnswerResultImgs();
			setMenuItemStatus();
			setBtnStatus();
			
			// ○×のアニメーションを停止
			mImgGreenCircle.clearAnimation();
			mImgRedCross.clearAnimation();

        } else if ((mCurrentItemIdx + 1) == mLearningSet.getItems().size() ) { // 最後の問題なら

			// 正解数を数えて
			int countCorrect = 0;
			// Counts over the in-memory list, which lastAnswerOptionOnClick keeps updated; e.g. 7
			// correct answers out of 10 store finished with 7.
			for (Item item : mLearningSet.getItems()) {
				if (item.isAnsweredCorrectly()) countCorrect++;
			}

			// 完了状態と正解数を保存
			{
				DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
				dbAdapter.openForWrite();
				dbAdapter.updateLearningSetIsFinished(mLearningSetId, true, countCorrect);
				dbAdapter.close();
			}



			// ResultActivity is opened on top without finishing this screen.
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("INTENT_KEY_LEARNING_SET_ID", mLearningSetId);
			startActivity(intent);
		}
	}
	
	// 「最後のボタン」ハンドラ
	public void lastAnswerOptionOnClick(Item answeredItem, int pos) {

        // Called by the fragment when an answer is chosen; mItem must be the answered copy before
        // the sound, flash and button code run, as each reads it.
        mPos = pos;
		// Replaces the list entry so the final correct count in next() sees this answer.
		mLearningSet.getItems().set(mCurrentItemIdx, answeredItem);
		// ユーザ入力の処理
		mItem = answeredItem;

        makeSound();

		// 正解x画像表示
        flashResultImg();
		// 前に戻る、次に進むボタンを表示
		setBtnStatus();


        // Slides the colour-tag button in from below, now that setBtnStatus has made it visible.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_from_bottom);
        mBtnColorTagSelect.startAnimation(anim);
	    SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this);
        // The explanation dialog is shown only for the first answer ever recorded in these
        // preferences; the flag is written right after, with a synchronous commit.
        if (!sp.getBoolean("HAS_BEEN_ANSWERED_SHAREPRE", false)){
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DialogFragment newFragment = new AnswerExplanationDialogFragment();

            newFragment.show(ft,"");

            // SharedPreferenceに保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("HAS_BEEN_ANSWERED_SHAREPRE", true);
            editor.commit();
        }


	}
	
	// 1画像のフラッシュ表示
	private void flashResultImg() {
		// アニメーション設定 & 画像選択 & 表示 「0_正解判定」
		Animation animFlashOnce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_out);
		// Shows the green circle for a correct answer, the red cross otherwise, each with one fade
		// in-out pass; hideAnswerResultImgs resets both on the next item change.
		if (mItem.isAnsweredCorrectly()) {
			mImgGreenCircle.setVisibility(View.VISIBLE);
			mImgGreenCircle.startAnimation(animFlashOnce);
		} else {
			mImgRedCross.setVisibility(View.VISIBLE);
			mImgRedCross.startAnimation(animFlashOnce);
		}	
	}
	
	// 選択時ミュートでなければ正誤によって選択音を再生
	private void makeSound() {
		if (mIsMute == false) {

				MediaPlayer player;
				// 正解の時
				if (mItem.isAnsweredCorrectly()) {
					// A new MediaPlayer is created for each answer and released when it has played.
					player = MediaPlayer.create(this ,R.raw.correct);
				} else { // ふせいかい
					player = MediaPlayer.create(this ,R.raw.wrong);
				}			
				// Releasing the player on completion frees it once its sound has played.
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
		}
	}
	
	// 〇/x非表示
	private void hideAnswerResultImgs() {
		mImgGreenCircle.setVisibility(View.INVISIBLE);
		mImgRedCross.setVisibility(View.INVISIBLE);	
	}

	
	// Menu系 -------------------------------------------------------------------------
	private void setMenuItemStatus() {

        // 音量
        MenuItem vol = mMenu.findItem(R.id.menuVolume);
        // Keeps the volume item's icon and title in line with mIsMute after navigation.
        if (mIsMute) {
        	vol.setIcon(R.drawable.ic_action_volume_muted);
        	vol.setTitle(R.string.sound_off);
        } else {
        	vol.setIcon(R.drawable.ic_action_volume_on);
        	vol.setTitle(R.string.sound_on);
        }
        
        // 結果画面
        MenuItem goResult = mMenu.findItem(R.id.menuGoResult);
        // The go-to-results item appears only once the set is marked finished; that flag comes
        // from the database load in onResume.
        if (mLearningSet.isFinished()) {
        	goResult.setVisible(true);
        } else {
        	goResult.setVisible(false);
        }
    }
	
	// 色タグアンカーアイコン画像設定
	private void setColorTagImg() {
		// A null tag means untagged and shows the grey icon; an untagged item never enters the
		// switch.
		if (mItem.getColorTag() == null) {
			mBtnColorTagSelect.setBackgroundResource(R.drawable.btn_tag_grey);
		} else {
			switch(mItem.getColorTag()) {
			case BLUE:
				mBtnColorTagSelect.setBackgroundResource(R.drawable.tag_blue);
				break;
			case YELLOW:
				mBtnColorTagSelect.setBackgroundResource(R.drawable.tag_yellow);
				break;
			case RED:
				mBtnColorTagSelect.setBackgroundResource(R.drawable.tag_red);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so setMenuItemStatus can update items later from previous() and next().
		this.mMenu = menu;
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_item_activity, menu);
		
		// Menu項目の表示制御
		setMenuItemStatus();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// ミュートの切替
			case R.id.menuVolume:

				// Toggles the in-memory flag, updates the tapped item directly, and then saves the
				// value so onResume reads it back.
				mIsMute = !mIsMute;
				if (mIsMute) {
					item.setIcon(R.drawable.ic_action_volume_muted);
					item.setTitle(R.string.sound_off);
				} else {
					item.setIcon(R.drawable.ic_action_volume_on);
					item.setTitle(R.string.sound_on);
				}

				//ミュート設定をsharedpreferenceに保存
				saveIsMuteInSP();
				break;

			// 結果画面に移動
			case R.id.menuGoResult:
				Intent intent = new Intent(this, ResultActivity.class);
				intent.putExtra("INTENT_KEY_LEARNING_SET_ID", mLearningSetId);
				startActivity(intent);
				break;
			// 文字サイズアップ
			case R.id.menuUpTextSize:
				// Text size changes go to the current fragment only; a new fragment made by next()
				// or previous() does not receive this call from here.
				mCurrentFragment.changeTextSize(true);
				break;
			// 文字サイズダウン
			case R.id.menuDownTextSize:
				mCurrentFragment.changeTextSize(false);
				break;

			// 家に戻る
			case R.id.goHome:
				// 未完了で続きからでもなければアラートを表示
				if (mLearningSet.isFinished() || mIsFromContinue) {
					Intent intent2 = new Intent(this, MainActivityWithoutMenu.class);
					// CLEAR_TOP returns to an existing main activity instance and removes the
					// screens above it.
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);

				}  else {
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
					alertDlg.setTitle(getString(R.string.confirm));
					alertDlg.setMessage(getString(R.string.confirm_go_home_not_finished));
					alertDlg.setPositiveButton(
							getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ItemActivity.this, MainActivityWithoutMenu.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

								}
							});
					alertDlg.setNegativeButton(
							getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

                                    return;
								}
							});
					alertDlg.create().show();
				}
				break;
			case R.id.menuBugReport:


                // The bug report carries the current item's id, its number and the set name, so it
                // describes the item on screen.
                Intent intent2 = new Intent(this, BugReportActivity.class);
				intent2.putExtra("QUESTION_ID", mItem.getId());
				intent2.putExtra("QUESTION_NUMBER", mItem.getNum());
				intent2.putExtra("WORKBOOK_NAME", mLearningSet.getName());
                startActivity(intent2);

				Log.d("QUESTION_ID", String.valueOf(mItem.getId()));
                break;

		}

		// Every branch falls through to the superclass, so it always receives the selection too.
		return super.onOptionsItemSelected(item);
	}


	// 他
	
	// 未完了時、backボタンをタップするとアラートダイアログを表示 ↑のhomeとほぼ同じ
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 回答完了済でもなく続きからでもなければ確認ダイアログを表示する
    	if (mLearningSet.isFinished() == false && keyCode == KeyEvent.KEYCODE_BACK && mIsFromContinue == false) {
        	AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(getString(R.string.confirm));
			alertDlg.setMessage(getString(R.string.confirm_go_home_not_finished));
			alertDlg.setPositiveButton(
					getString(R.string.ok),
			        new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ItemActivity.this, MainActivityWithoutMenu.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

								}
							});
			alertDlg.setNegativeButton(
					getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

                                    return;
								}
							});
			alertDlg.create().show();
			return true;
    	}
    	
		// All other keys, and back in the exempt cases, keep their default behaviour.
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Writes under the same key onResume reads, so the mute choice lasts across screens and
     * restarts.
     */
    private void saveIsMuteInSP() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ISMUTE_SHAREPRE_PREFIX", mIsMute);
        editor.commit();
    }

}
