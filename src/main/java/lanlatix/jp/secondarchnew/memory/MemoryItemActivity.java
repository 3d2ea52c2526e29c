/*
 * Shows the memory items of a list one at a time, each in a fragment swapped into the main area,
 * with previous and next navigation from buttons and from the swipe hooks of SwipeActivity.
 * mCurrentItemIdx is the state everything shares: it picks the item, the title counter, which
 * navigation buttons show and which ad slot fills the footer. The item list comes from the
 * launching intent or, failing that, from the database by the item types saved in preferences.
 * Each page change runs setItemFragment, which swaps the fragment, picks the ad and then calls
 * buttonStatus, and buttonStatus resets the color tag image and collapses the three-button color
 * chooser. Picking a color writes it to the database and to the in-memory item, and that item list
 * is passed back to MemoryListActivity.
 */
package lanlatix.jp.secondarchnew.memory;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.Ad;
import lanlatix.jp.secondarchnew.util.AdList;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.HttpGetClickTask;
import lanlatix.jp.secondarchnew.util.HttpGetCounterTask;
import lanlatix.jp.secondarchnew.workbook.ColorTag;
import lanlatix.jp.secondarchnew.workbook.SwipeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryItemActivity extends SwipeActivity implements View.OnClickListener {

    /**
     * Chooses which slide animation setItemFragment puts on the fragment swap; NONE is used only
     * for the first display in onCreate.
     */
    enum Anim {
        NONE,
        FORWARD,
        BACKWARD
    }

    /**
     * Index into m_Items of the item on screen. It starts from the "mPosisi" preference and is
     * changed only by previous() and next().
     */
    private int mCurrentItemIdx = 0;

    private ScrollView m_ScrollIndex;
    private LinearLayout m_layoutAd;
    private AdView m_adView;
    private ImageView m_ivFooterAd;

    private Button btn_mColorTag;
    private Button btn_mBlue;
    private Button btn_mYellow;
    private Button btn_mRed;
    private Button btn_mNext;
    private Button btn_mPrevious;

    /**
     * True from the moment showColorTagBtns starts until hideColorTagBtns runs, so both methods
     * return early on a repeated call and the margin offsets are never added or removed twice.
     */
    private boolean mIsShownColorTagBtns;
    /**
     * X of the red button before it is moved out. hideColorTagBtns puts it back with setX, because
     * the move left was done with setX and not with a margin.
     */
    private float mColorBtnOrgX;

    /**
     * Layout params captured when the chooser opens, so closing it can subtract exactly the
     * margins that opening added.
     */
    private RelativeLayout.LayoutParams mParamsBtnRed;
    private RelativeLayout.LayoutParams mParamsBtnYellow;
    private RelativeLayout.LayoutParams mParamsBtnBlue;


    private List<MemoryItem> m_Items = new ArrayList<>();
    /**
     * Index of the last item. For 10 items it is 9, and next() stops there.
     */
    private int m_MaxItem = 0;


   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the shared ad list once, so setItemFragment can later read a slot for each page.
        if (AdList.getInstance() == null || !AdList.getInstance().isSet()) {
            AdList.getInstance().setAds();
        }

        m_ScrollIndex = findViewById(R.id.m_scrollView);


        btn_mBlue   = findViewById(R.id.btn_mBlue);
        btn_mRed    = findViewById(R.id.btn_mRed);
        btn_mYellow = findViewById(R.id.btn_mYellow);
        btn_mColorTag = findViewById(R.id.btn_mColorTag);
        btn_mNext   = findViewById(R.id.btn_mNext);
        btn_mPrevious = findViewById(R.id.btn_mPrevious);

        btn_mColorTag.clearAnimation();

        btn_mColorTag.setVisibility(View.VISIBLE);


        m_ivFooterAd = findViewById(R.id.m_ivFooterAd);
        m_ivFooterAd.setOnClickListener(this);

        m_adView = new AdView(this);
        m_adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        m_adView.setAdSize(AdSize.BANNER);
        m_layoutAd = this.findViewById(R.id.m_layoutAd);
        m_layoutAd.addView(m_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        m_adView.loadAd(adRequest);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both the starting index and the comma-separated item types are read from the default
        // shared preferences.
        mCurrentItemIdx = prefs.getInt("mPosisi",0);
        String strTypes = prefs.getString("ITEM_TYPE_CHECKED","");
        List<String> types = new ArrayList<>(Arrays.asList(strTypes.split(",")));

        Intent intent = getIntent();

        try {
            // Any exception while reading the "ITEM_LIST" extra, such as a missing extra making
            // addAll throw, falls through to the database query below.
            m_Items.addAll((List<MemoryItem>)intent.getSerializableExtra("ITEM_LIST"));
        } catch (Exception e) {
            // インテントからリストを取得できない場合はDBから選択中のアイテムタイプで取得
            DBAdapter dbAdapter = new DBAdapter(this.getBaseContext());
            dbAdapter.openForRead();
            m_Items.addAll(dbAdapter.showMemoryItemByItemTypes(types, false));
            dbAdapter.close();
        }
        // This must run after the list is filled, because the bounds checks in next() and
        // buttonStatus depend on it.
        m_MaxItem = m_Items.size() -1;

        setItemFragment(Anim.NONE);
    }

    // 前へ・次へボタンの状態を設定
    private void buttonStatus() {

        // タイトル表示 ( %d / %d)
        getSupportActionBar().setTitle(getString(R.string.memory_card) + " " + String.valueOf(mCurrentItemIdx + 1) + " / " + m_Items.size());

        // The previous button is hidden on the first item and the next button on the last. With 10
        // items, index 0 hides previous, index 9 hides next, and the title reads "1 / 10" through
        // "10 / 10".
        if(mCurrentItemIdx <= 0) {
            btn_mPrevious.setVisibility(View.INVISIBLE);
        } else {
            btn_mPrevious.setVisibility(View.VISIBLE);
        }

        if(mCurrentItemIdx >= m_MaxItem) {
            btn_mNext.setVisibility(View.INVISIBLE);
        } else {
            btn_mNext.setVisibility(View.VISIBLE);
        }

        // Every page change goes through here, so each new item shows its own tag and never starts
        // with the chooser left open.
        setColorTagImg();
        hideColorTagBtns();
    }

    // アイテム表示
    private void setItemFragment(Anim anim) {
         /* フラグメントトランザクションを開始、フラグメントの入れ替え */
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // アニメの設定
        switch (anim) {
            // FORWARD slides the new card in from the right and the old one out to the left;
            // BACKWARD is the mirror of this.
            case FORWARD:
                transaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left);
                break;
            case BACKWARD:
                transaction.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right);
                break;
            default:
                // 処理なし
                break;
        }

        // The fragment gets the item and its index. commit() only schedules the swap, so it takes
        // effect after this method returns.
        transaction.replace(R.id.m_main, MemoryItemFragment.newInstance(m_Items.get(mCurrentItemIdx), mCurrentItemIdx));
        transaction.commit();

        // ページトップへスクロール
        m_ScrollIndex.fullScroll(ScrollView.FOCUS_UP);

        // 広告表示
        int flexPageCnt = mCurrentItemIdx % AdList.NUM_SLOTS;

        // 広告エリアを非表示
        m_layoutAd.setVisibility(View.GONE);
        // Both ad views are hidden first, so a page whose slot has no ad, or has an empty URL,
        // shows no ad at all.
        m_ivFooterAd.setVisibility(View.GONE);

        // The checks short-circuit from left to right, so each later get() runs only when the
        // earlier parts were non-null. The slot is the index modulo AdList.NUM_SLOTS: with four
        // slots, for example, index 6 uses slot 2.
        if (!(AdList.getInstance() == null || AdList.getInstance().getAds() == null || AdList.getInstance().getAds().get(flexPageCnt) == null ||  AdList.getInstance().getAds().get(flexPageCnt).getUrl().length() == 0)) {

            Ad ad = AdList.getInstance().getAds().get(flexPageCnt);
            switch (ad.getType()) {
                // An ADMOB slot shows the banner container created in onCreate; a FLEX slot shows
                // the footer image, and its bitmap only if one has been loaded.
                case ADMOB:
                    m_layoutAd.setVisibility(View.VISIBLE);
                    break;
                case FLEX:
                    m_ivFooterAd.setVisibility(View.VISIBLE);
                    if (ad.getBitmap() != null) {
                        m_ivFooterAd.setImageBitmap(ad.getBitmap());
                    }
                    break;
            }
        }
        // The counter request is sent for every page with its slot number, whether or not an ad
        // was shown.
        new HttpGetCounterTask().execute("secondarch", String.valueOf(flexPageCnt));

        // 前へ・次へボタンの状態を設定
        buttonStatus();
    }

    // カラータグの画像状態を設定します。
    private void setColorTagImg() {
        // DTBで取得した色、もしくはユーザーが設定した色を取得
        if(m_Items.get(mCurrentItemIdx).getColorTag() == null) {
            // An item with no tag is drawn as yellow. The switch below has no default, so any
            // other value keeps the previous background.
            btn_mColorTag.setBackgroundResource(R.drawable.tag_yellow);  // デフォルトなど
        } else {
            switch (m_Items.get(mCurrentItemIdx).getColorTag()) {
                case BLUE:
                    btn_mColorTag.setBackgroundResource(R.drawable.tag_blue);
                    break;
                case YELLOW:
                    btn_mColorTag.setBackgroundResource(R.drawable.tag_yellow);
                    break;
                case RED:
                    btn_mColorTag.setBackgroundResource(R.drawable.tag_red);
                    break;
            }
        }
    }

    /**
     * A flag of 1 writes the tag with saveColorTagByMemoryItemID and any other value with
     * saveUserColorTagByMemoryItemID, both keyed by the current item's id. The database is opened
     * for writing and closed on each call.
     */
    private void saveColorMemoryItem(ColorTag colorTag, int isStdItem) {
        DBAdapter dba = new DBAdapter(getApplicationContext());
        dba.openForWrite();

        // 1: 標準アイテム、それ以外: ユーザーアイテム
        if(isStdItem == 1) {
            dba.saveColorTagByMemoryItemID(colorTag, m_Items.get(mCurrentItemIdx).getId());
        } else {
            dba.saveUserColorTagByMemoryItemID(colorTag, m_Items.get(mCurrentItemIdx).getId());
        }
        dba.close();
    }


    // 前へ
    @Override
    protected void previous() {
        // The bounds guard makes a swipe or tap past either end do nothing. The index changes
        // before setItemFragment because that method reads it.
        if (mCurrentItemIdx <= 0) return;
        mCurrentItemIdx--;
        setItemFragment(Anim.BACKWARD);
    }

    // 次へ
    @Override
    protected void next() {
        if(mCurrentItemIdx >= m_MaxItem) return;
        mCurrentItemIdx++;
        setItemFragment(Anim.FORWARD);
    }

    @Override
    public void onClick(View v) {
        // Each color button stores the tag in the database and also on the in-memory item, so the
        // image redraw and the list passed back by onBackPressed show the new color without
        // another query.
        if (v.equals(btn_mBlue)) {
            saveColorMemoryItem(ColorTag.BLUE, m_Items.get(mCurrentItemIdx).getUserMemoryItem());
            m_Items.get(mCurrentItemIdx).setColorTag(ColorTag.BLUE);
            setColorTagImg();
            hideColorTagBtns();
        } else if (v.equals(btn_mYellow)) {
            saveColorMemoryItem(ColorTag.YELLOW, m_Items.get(mCurrentItemIdx).getUserMemoryItem());
            m_Items.get(mCurrentItemIdx).setColorTag(ColorTag.YELLOW);
            setColorTagImg();
            hideColorTagBtns();
        } else if (v.equals(btn_mRed)) {
            saveColorMemoryItem(ColorTag.RED, m_Items.get(mCurrentItemIdx).getUserMemoryItem());
            m_Items.get(mCurrentItemIdx).setColorTag(ColorTag.RED);
            setColorTagImg();
            hideColorTagBtns();
        } else if (v.equals(btn_mColorTag)) {
            // The tag button toggles the chooser according to the shown flag.
            if(mIsShownColorTagBtns) {
                hideColorTagBtns();
            } else {
                showColorTagBtns();
            }
        } else if (v.equals(btn_mNext)) {
            next();
        } else if (v.equals(btn_mPrevious)) {
            previous();
        } else if (v.equals(m_ivFooterAd)){

            // The ad checks are repeated on click so that a slot with no ad or an empty URL does
            // nothing; otherwise the click is counted and the URL opens in an ACTION_VIEW intent.
            int flexPageCnt = mCurrentItemIdx % AdList.NUM_SLOTS;

            // 広告アイテムがセットされていない、もしくはnullの場合
            if (AdList.getInstance() == null || AdList.getInstance().getAds() == null || AdList.getInstance().getAds().get(flexPageCnt) == null ||  AdList.getInstance().getAds().get(flexPageCnt).getUrl().length() == 0) {
                return;
            }

            new HttpGetClickTask().execute("secondarch", String.valueOf(flexPageCnt));

            Uri uri = Uri.parse(AdList.getInstance().getAds().get(flexPageCnt).getUrl());

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * These are raw pixel distances, because TranslateAnimation, setX and margins all take pixels.
     * Red and blue move 142 sideways and 180 up, and yellow moves 220 straight up.
     */
    private int SIDE_BTN_TRANS_OFFSET_X = 142;
    private int SIDE_BTN_TRANS_OFFSET_Y = 180;
    private int CENTER_BTN_TRANS_OFFSET_Y = 220;




    // カラーボタンの表示
    private void showColorTagBtns() {
        // TranslateAnimation moves only the drawing of the button, so each end listener clears the
        // animation and then shifts the real layout (bottomMargin, and setX for the side buttons)
        // by the same offsets. This leaves the button clickable where it is drawn.
        if (mIsShownColorTagBtns) return;
        mIsShownColorTagBtns = true;
        // The tag button turns from 0 to 180 degrees to show that the chooser is open.
        Animation anmrotation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.rotate_0_to_180);
        btn_mColorTag.startAnimation(anmrotation);

        ///////////
        // 赤
        ////////////
        mColorBtnOrgX = btn_mRed.getX();
        btn_mRed.setVisibility(View.VISIBLE);
        mParamsBtnRed = (RelativeLayout.LayoutParams)btn_mRed.getLayoutParams();
        TranslateAnimation anmTransRed = new TranslateAnimation(0, -SIDE_BTN_TRANS_OFFSET_X, 0, -SIDE_BTN_TRANS_OFFSET_Y);
        anmTransRed.setDuration(500);
        anmTransRed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mRed.clearAnimation();
                // Red ends 180 px higher through its bottom margin and 142 px further left through
                // setX, matching the animation's end point.
                mParamsBtnRed.bottomMargin += SIDE_BTN_TRANS_OFFSET_Y;
                btn_mRed.setX(btn_mRed.getX() - SIDE_BTN_TRANS_OFFSET_X);
                btn_mRed.setLayoutParams(mParamsBtnRed);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mRed.startAnimation(anmTransRed);

        ///////////
        ///// 黄
        ////////////
        btn_mYellow.setVisibility(View.VISIBLE);
        mParamsBtnYellow = (RelativeLayout.LayoutParams)btn_mYellow.getLayoutParams();
        TranslateAnimation anmTransYellow = new TranslateAnimation(0, 0, 0, -CENTER_BTN_TRANS_OFFSET_Y);
        anmTransYellow.setDuration(500);
        anmTransYellow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mYellow.clearAnimation();
                // Yellow moves only vertically, so only its margin changes.
                mParamsBtnYellow.bottomMargin += CENTER_BTN_TRANS_OFFSET_Y;
                btn_mYellow.setLayoutParams(mParamsBtnYellow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mYellow.startAnimation(anmTransYellow);

        ///////////
        ///// 青
        ////////////
        btn_mBlue.setVisibility(View.VISIBLE);
        mParamsBtnBlue = (RelativeLayout.LayoutParams)btn_mBlue.getLayoutParams();
        TranslateAnimation anmTransBlue = new TranslateAnimation(0, SIDE_BTN_TRANS_OFFSET_X, 0, -SIDE_BTN_TRANS_OFFSET_Y);
        anmTransBlue.setDuration(500);
        anmTransBlue.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mBlue.clearAnimation();
                mParamsBtnBlue.bottomMargin += SIDE_BTN_TRANS_OFFSET_Y;
                // Blue mirrors red and moves right by the same 142 px.
                btn_mBlue.setX(btn_mBlue.getX() + SIDE_BTN_TRANS_OFFSET_X);
                btn_mBlue.setLayoutParams(mParamsBtnBlue);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mBlue.startAnimation(anmTransBlue);
    }

    // カラーボタンの非表示
    private void hideColorTagBtns() {
        // The early return also covers calls from buttonStatus when the chooser was never opened,
        // which leaves the saved layout params unused in that case.
        if (!mIsShownColorTagBtns) return;
        mIsShownColorTagBtns = false;
        Animation anmrotation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.rotate_180_to_0);
        btn_mColorTag.startAnimation(anmrotation);

        ///////////
        // 赤
        ////////////
        btn_mRed.setVisibility(View.INVISIBLE);
        // For the side buttons the layout goes back first and the animation then starts at the
        // open offset and runs to 0, so the button looks as if it slides home.
        mParamsBtnRed.bottomMargin -= SIDE_BTN_TRANS_OFFSET_Y;
        btn_mRed.setLayoutParams(mParamsBtnRed);
        btn_mRed.setX(mColorBtnOrgX);
        mParamsBtnRed = (RelativeLayout.LayoutParams)btn_mRed.getLayoutParams();
        TranslateAnimation anmTransRed = new TranslateAnimation(-SIDE_BTN_TRANS_OFFSET_X, 0, -SIDE_BTN_TRANS_OFFSET_Y, 0);
        anmTransRed.setDuration(500);
        anmTransRed.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is set invisible above but is made visible for the length of the
                // slide, then hidden again when it ends.
                btn_mRed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mRed.clearAnimation();
                btn_mRed.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mRed.startAnimation(anmTransRed);

        ///////////
        ///// 黄
        ////////////

        mParamsBtnYellow = (RelativeLayout.LayoutParams)btn_mYellow.getLayoutParams();
        // Yellow takes the other order: it animates down by 220 px from its open position, and its
        // margin is restored and it is hidden only when the animation ends.
        TranslateAnimation anmTransYellow = new TranslateAnimation(0, 0, 0, CENTER_BTN_TRANS_OFFSET_Y);
        anmTransYellow.setDuration(500);
        anmTransYellow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mYellow.clearAnimation();
                mParamsBtnYellow.bottomMargin -= CENTER_BTN_TRANS_OFFSET_Y;
                btn_mYellow.setLayoutParams(mParamsBtnYellow);
                btn_mYellow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mYellow.startAnimation(anmTransYellow);

        ///////////
        ///// 青
        ////////////
        btn_mBlue.setVisibility(View.INVISIBLE);
        mParamsBtnBlue.bottomMargin -= SIDE_BTN_TRANS_OFFSET_Y;
        btn_mBlue.setLayoutParams(mParamsBtnBlue);
        btn_mBlue.setX(mColorBtnOrgX);
        mParamsBtnBlue = (RelativeLayout.LayoutParams)btn_mBlue.getLayoutParams();
        TranslateAnimation anmTransBlue = new TranslateAnimation(SIDE_BTN_TRANS_OFFSET_X, 0, -SIDE_BTN_TRANS_OFFSET_Y, 0);
        anmTransBlue.setDuration(500);
        anmTransBlue.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btn_mBlue.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btn_mBlue.clearAnimation();
                btn_mBlue.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn_mBlue.startAnimation(anmTransBlue);

    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow takes the same path as the back key, and the event still
            // goes on to the superclass afterward.
            case android.R.id.home:

                // ActionBarBackアイコン押下時の処理
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so this activity is not finished here. The list
        // activity is started with the current list, including any color tags changed on this
        // screen.
        Intent intent = new Intent(this, MemoryListActivity.class);
        intent.putExtra("ITEM_LIST", (Serializable) m_Items);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ユーザーメモリアイテム(2)か否かを確認
        if (m_Items.get(mCurrentItemIdx).getUserMemoryItem() == 2) {
            DBAdapter dba = new DBAdapter(getApplicationContext());
            dba.openForRead();
            MemoryItem item = dba.showUserMemoryItemsByID(m_Items.get(mCurrentItemIdx).getId());
            m_Items.get(mCurrentItemIdx).setQuestion(item.getQuestion());
            m_Items.get(mCurrentItemIdx).setExplanation(item.getExplanation());
            dba.close();
        }
    }


}
