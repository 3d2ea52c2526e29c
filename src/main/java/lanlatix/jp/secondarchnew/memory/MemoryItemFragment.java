/*
 * Shows one memory card as a pager page: its number, its question, and an explanation and image
 * that appear only after the expand button slides away. The card arrives as a JSON string in the
 * arguments, along with its index in the host activity's ITEM_LIST extra. onCreate decodes the
 * card, onCreateView wires the views, and onResume reloads the card from the database and fills
 * them on every resume. Edit saves the card id and an insert flag in default preferences and then
 * opens the editor. Delete asks for confirmation, removes the row, drops the entry at the stored
 * index from ITEM_LIST and starts the list screen with the shorter list.
 */
package lanlatix.jp.secondarchnew.memory;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemoryItemFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String CURRENT_ITEM_IDX = "CURRENT_ITEM_IDX";
    private static final String MEMORY_ITEM = "MEMORY_ITEM";
    /**
     * Position of this card in the host activity's ITEM_LIST extra; delete removes the entry at
     * this same position, so it must match that list's order.
     */
    private int mCurrentItemIdx;
    /**
     * The card decoded from the arguments, then replaced in each onResume by the copy read from
     * the database.
     */
    private MemoryItem mItem;

    //ボタンクリック時に解答表示
    private RelativeLayout mBoxExplanation;
    /**
     * Tapping this box starts the slide animation; it is set to GONE once the animation ends.
     */
    private RelativeLayout mButtonExpand;
    /**
     * The edit and delete boxes stay visible only for cards whose getUserMemoryItem() is not 1.
     */
    private RelativeLayout mBoxUserEdit;
    private RelativeLayout mBoxUserDelete;

    private TextView mQuestionNumber;
    private TextView mQuestion;
    private TextView mExplanation;

    private ImageView mImage;
    /**
     * Drawable file name with its extension; the part before the last dot is looked up in
     * R.drawable.
     */
    private String imgFileName;

    public MemoryItemFragment() {}

    /**
     * Gson stores the card as a JSON string in the Bundle, and onCreate builds a new object from
     * it, so the page holds its own copy rather than the caller's instance.
     */
    public static MemoryItemFragment newInstance(MemoryItem item, int currItemIdx) {
        MemoryItemFragment fragment = new MemoryItemFragment();
        Bundle args = new Bundle();
        args.putInt(CURRENT_ITEM_IDX, currItemIdx);
        args.putString(MEMORY_ITEM, new Gson().toJson(item));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments mItem stays null, and onCreateView then throws at
        // getUserMemoryItem().
        if (args != null) {
            mCurrentItemIdx = args.getInt(CURRENT_ITEM_IDX);
            String itemJson = args.getString(MEMORY_ITEM);
            mItem = new Gson().fromJson(itemJson, MemoryItem.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memory_item, container, false);

        //View Pagerで表示されるレイアウトをインフレート（取り付け）
        mQuestionNumber = view.findViewById(R.id.m_ItemQNumber);
        mQuestion = view.findViewById(R.id.m_ItemQuestion);
        mExplanation = view.findViewById(R.id.m_ItemExplanation);
        mImage = view.findViewById(R.id.m_ItemImage);

        mBoxExplanation = view.findViewById(R.id.m_boxExplanation);
        mButtonExpand = view.findViewById(R.id.m_boxItemButton);
        mButtonExpand.setOnClickListener(this);
        //ユーザー用設定。組み込みのカードでは非表示。
        mBoxUserEdit=view.findViewById(R.id.m_BoxItemUserEdit);
        mBoxUserDelete=view.findViewById(R.id.m_BoxItemUserDelete);
        mBoxUserEdit.setOnClickListener(this);
        mBoxUserDelete.setOnClickListener(this);
        // A value of 1 marks a built-in card: it is read from the built-in table and numbered with
        // Q in onResume, so it cannot be edited or deleted here.
        if (mItem.getUserMemoryItem()==1){
            mBoxUserEdit.setVisibility(View.GONE);
            mBoxUserDelete.setVisibility(View.GONE);
        }

        return view;
    }


    //アニメーションを使ってボタンを非表示にする
    private void hideButtonExpand() {
        //アニメーションを実装。
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -300);
        // Slides the button 300 pixels upward over 300 ms; the explanation and image are shown
        // only when onAnimationEnd runs, not when the tap happens.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            //アニメーションが終わったら呼び出される
            @Override
            public void onAnimationEnd(Animation animation) {
                //非表示にして
                mButtonExpand.clearAnimation();
                // The animation is cleared first, and the button is then taken out of the layout
                // with GONE, so it does not reappear at its old place.
                mButtonExpand.setVisibility(View.GONE);
                mBoxExplanation.setVisibility(View.VISIBLE);
                mImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //アニメーション開始
        mButtonExpand.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        // The three clickable views registered in onCreateView are told apart by identity.
        if (v.equals(mButtonExpand)) {
            hideButtonExpand();
        }else if(v.equals(mBoxUserEdit)){
            //sharedpreferenceに書き込み
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // The card id tells the editor which card to load, and false for INSERT_USER_ITEMS
            // selects editing an existing card; the list screen's add button writes true instead.
            editor.putInt("USER_ID_MEMORY_ITEMS",mItem.getId());
            editor.putBoolean("INSERT_USER_ITEMS",false);
            // commit writes synchronously, so both values are stored before startActivity runs.
            editor.commit();

            //user自作カードを編集できるようにするintentに飛ぶ
            Intent intent=new Intent(context,EditMyMemoryCardActivity.class);
            startActivity(intent);

        }else if(v.equals(mBoxUserDelete)){
            //削除します
            //マイデッキから
            //ダイアログ
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
            // アラートダイアログのタイトルを設定します
            alertDialog.setTitle("確認");
            // アラートダイアログのメッセージを設定します
            alertDialog.setMessage("削除しますがよろしいですか？");
            // アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //DBからDELETE
                    DBAdapter dbAdapter=new DBAdapter(context);
                    dbAdapter.openForWrite();
                    // The user card row is removed using both its id and its number.
                    dbAdapter.deleteUserMemoryItems(mItem.getId(),mItem.getNum());
                    dbAdapter.close();

                    //view pagerから今の画面を削除
                    Intent intent=getActivity().getIntent();
                    // The list from the host intent is copied into a new ArrayList, so removing
                    // the entry at mCurrentItemIdx by position leaves the extra's own object
                    // unchanged.
                    List<MemoryItem> itemsList=new ArrayList<>();
                    //インテントに入れてたものを複製させる
                    itemsList.addAll((List<MemoryItem>)intent.getSerializableExtra("ITEM_LIST"));
                    //その内の一つを削除する
                    itemsList.remove(mCurrentItemIdx);
                    //トースト出して画面リフレッシュ。結構雑ですけど
                    Toast.makeText(context, "削除しました", Toast.LENGTH_SHORT).show();
                    Intent intent1=new Intent(context,MemoryListActivity.class);
                    // MemoryListActivity shows an ITEM_LIST extra in preference to querying the
                    // database, so the new screen shows exactly this shortened list.
                    intent1.putExtra("ITEM_LIST", (Serializable)itemsList);
                    // A new list screen is started with the shortened list instead of changing the
                    // pager in place; the old list screen and this pager above it are closed.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);

                }
            });

            // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            //アラートダイアログを表示します
            alertDialog.show();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        //各種項目をセットする。
        DBAdapter adapter = new DBAdapter(getActivity().getApplicationContext());
        adapter.openForRead();
        // The table is chosen by the same flag used in onCreateView: 1 reads the built-in table
        // and any other value reads the user table.
        if (mItem.getUserMemoryItem()==1){
            mItem = adapter.showMemoryItemsByID(mItem.getId());
        }else{
            mItem = adapter.showUserMemoryItemsByID(mItem.getId());
        }
        adapter.close();

        // Built-in cards get a Q prefix and user cards an M prefix; for example, number 12 shows
        // as "Q12: " or "M12: ".
        if (mItem.getUserMemoryItem()==1){
           mQuestionNumber.setText("Q"+mItem.getNum()+": ");
        }else{
           mQuestionNumber.setText("M"+mItem.getNum()+": ");
        }

        mQuestion.setText(mItem.getQuestion());
        mExplanation.setText(mItem.getExplanation());

        //画像ファイルがdrawableに存在したらイメージをセットする
        imgFileName = mItem.getImgFileName();

        // A null or empty file name leaves the image view as inflated.
        if (imgFileName != null) {
            if (!imgFileName.equals("")) {
                // For example, "figure.png" becomes "figure", which is then matched against the
                // field names of R.drawable.
                String imgName = imgFileName.substring(0, imgFileName.lastIndexOf("."));
                int resId = 0;
                try {
                    // Reflection reads the static int field with that name from R.drawable; if the
                    // field is missing or cannot be read, the exception is caught and resId
                    // becomes 0.
                    resId = R.drawable.class.getField(imgName).getInt(null);
                } catch (Exception e) {
                    resId = 0;
                }
                mImage.setImageResource(resId);
            }


        }


    }

}
