/*
 * Builds a menu of the ways to pick a learning set, then opens the detail screen for whichever row
 * is tapped. onCreate reads every workbook and every item type from the database and adds one
 * button per row to the version and item-type sections. It then adds two fixed weakness buttons
 * and three fixed colour-tag rows. Every clickable row carries two view tags, a
 * LearningSetModeType and an int id. The single onClick reads both tags back and passes them to
 * LearningSetDetailActivity as intent extras, so any new row must set both tags.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.util.Utils;

import java.util.List;

/**
 * Acts as the click listener for every generated row, so one handler serves all four sections and
 * tells them apart only by the tags each view carries.
 */
public class SelectLearningSetModeActivity extends AppCompatActivity
    implements View.OnClickListener {

  /**
   * Containers taken from the layout that the generated rows are appended to, one per section, in
   * the order version, item type, overcome weakness, colour tag.
   */
  private LinearLayout mLinearVersion;
  private LinearLayout mLinearItemType;
  private LinearLayout mLinearOvercome;
  private LinearLayout mLinearColorTag;
  private Button mBtnPurchase;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_learning_set_mode);

    // dp→px用
    int px16 = Utils.getPxByDP(getApplicationContext(), 16);
    
    // The dimension values such as px16 are pixel values converted from dp, so spacing scales with
    // screen density.
    mLinearVersion = findViewById(R.id.linearVersion);
    mLinearItemType = findViewById(R.id.linearItemType);
    mLinearOvercome = findViewById(R.id.linearOvercomeWeakness);
    mLinearColorTag = findViewById(R.id.linearColorTag);
    
    // Workbookを取得
    DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
    // One read connection serves both the workbook and item-type queries and is closed only after
    // both loops, because the second query runs on the same adapter.
    dbAdapter.openForRead();
    List<Workbook> workbooks = dbAdapter.getAllWorkbookWithoutItems();
    // バージョン名ボタンを設置
    for (int i = 0; i < workbooks.size(); i++) {
      // The tag keys are string resource ids, used only as unique keys. onClick casts the id tag
      // to Integer, so the id stored here must box to an Integer.
      Button btn = new Button(getApplicationContext());
      btn.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.VERSION);
      btn.setTag(R.string.tag_learning_set_mode_id, workbooks.get(i).getId());
      btn.setText(workbooks.get(i).getName());
      btn.setPadding(px16, px16, px16, px16);
      btn.setBackgroundResource(R.drawable.btn_learning_set_mode);
      btn.setTextColor(getResources().getColor(R.color.grey8));
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
      btn.setGravity(Gravity.LEFT);
      btn.setOnClickListener(this);
      mLinearVersion.addView(btn);

      // Rows alternate with dividers, and the final row gets the borderless background instead of
      // a divider. With 3 workbooks the section holds button, line, button, line, button(last), 5
      // views. An empty list adds nothing.
      if (i < workbooks.size() - 1) {
        // 線を表示
        View view = new View(getApplicationContext());
        view.setBackgroundResource(R.color.grey4);
        mLinearVersion.addView(view);
        // A freshly created View has no layout params until addView supplies default ones, so the
        // height can only be set after the view is added; reversing the two lines would
        // dereference null.
        view.getLayoutParams().height = Utils.getPxByDP(getApplicationContext(), 1);
        view.setAlpha(0.25f);
      } else {
        // 最後はbackgroundをボーダーがないものに強制変更
        btn.setBackgroundResource(R.drawable.btn_learning_set_mode_last);
      }
    }
    // 分野名ボタンを設置
    List<ItemType> itemTypes = dbAdapter.getAllItemTypes();
    // Same row-and-divider pattern as the version loop, tagged ITEM_TYPE with the item type's own
    // id.
    for (int i = 0; i < itemTypes.size(); i++) {
      Button btn = new Button(getApplicationContext());
      btn.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.ITEM_TYPE);
      btn.setTag(R.string.tag_learning_set_mode_id, itemTypes.get(i).getId());
      btn.setText(itemTypes.get(i).getName());
      btn.setPadding(px16, px16, px16, px16);
      btn.setBackgroundResource(R.drawable.btn_learning_set_mode);
      btn.setTextColor(getResources().getColor(R.color.grey8));
      btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
      btn.setGravity(Gravity.LEFT);
      btn.setOnClickListener(this);
      mLinearItemType.addView(btn);

      if (i < itemTypes.size() - 1) {
        // 線を表示
        View view = new View(getApplicationContext());
        view.setBackgroundResource(R.color.grey4);
        mLinearItemType.addView(view);
        view.getLayoutParams().height = Utils.getPxByDP(getApplicationContext(), 1);
        view.setAlpha(0.25f);
      } else {
        // 最後はbackgroundをボーダーがないものに強制変更
        btn.setBackgroundResource(R.drawable.btn_learning_set_mode_last);
      }
    }
    // The remaining sections are fixed and need no database, so the connection can be closed here.
    dbAdapter.close();

    // 克服ボタン設置 直近の間違いから
    Button btnWrongAnswerLately = new Button(getApplicationContext());
    // Both weakness rows share the OVERCOME_WEAKNESS type and are told apart only by the fixed ids
    // 1 (recent wrong answers) and 2 (wrong-answer ranking), which the detail screen receives
    // unchanged.
    btnWrongAnswerLately.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.OVERCOME_WEAKNESS);
    btnWrongAnswerLately.setTag(R.string.tag_learning_set_mode_id, 1);
    btnWrongAnswerLately.setText(R.string.wrong_answer_lately);
    btnWrongAnswerLately.setPadding(px16, px16, px16, px16);
    btnWrongAnswerLately.setBackgroundResource(R.drawable.btn_learning_set_mode);
    btnWrongAnswerLately.setTextColor(getResources().getColor(R.color.grey8));
    btnWrongAnswerLately.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    btnWrongAnswerLately.setGravity(Gravity.LEFT);
    btnWrongAnswerLately.setOnClickListener(this);
    mLinearOvercome.addView(btnWrongAnswerLately);
    // 線を表示
    View viewOvercome1 = new View(getApplicationContext());
    viewOvercome1.setBackgroundResource(R.color.grey4);
    mLinearOvercome.addView(viewOvercome1);
    viewOvercome1.getLayoutParams().height = Utils.getPxByDP(getApplicationContext(), 1);
    viewOvercome1.setAlpha(0.25f);
    // 克服ボタン 間違えた回答率順から
    Button btnWrongAnswerRate = new Button(getApplicationContext());
    btnWrongAnswerRate.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.OVERCOME_WEAKNESS);
    btnWrongAnswerRate.setTag(R.string.tag_learning_set_mode_id, 2);
    btnWrongAnswerRate.setText(R.string.wrong_answer_ranking);
    btnWrongAnswerRate.setPadding(px16, px16, px16, px16);
    btnWrongAnswerRate.setBackgroundResource(R.drawable.btn_learning_set_mode);
    btnWrongAnswerRate.setTextColor(getResources().getColor(R.color.grey8));
    btnWrongAnswerRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    btnWrongAnswerRate.setGravity(Gravity.LEFT);
    btnWrongAnswerRate.setOnClickListener(this);
    mLinearOvercome.addView(btnWrongAnswerRate);
    // This is the last row of its section, so its background is replaced with the borderless
    // variant after it has been set to the normal one.
    btnWrongAnswerRate.setBackgroundResource(R.drawable.btn_learning_set_mode_last);
    
    // タグを設置
    // <LinearLayout> 赤タグ
    LinearLayout llRedTag = new LinearLayout(getApplicationContext());
    // Each colour-tag row is a horizontal LinearLayout holding an icon and a label, tagged
    // COLOR_TAG with ids 1, 2 and 3 for red, yellow and blue. The row itself, not its children,
    // receives the click.
    llRedTag.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.COLOR_TAG);
    llRedTag.setTag(R.string.tag_learning_set_mode_id, 1);
    llRedTag.setPadding(px16, px16, px16, px16);
    llRedTag.setBackgroundResource(R.drawable.btn_learning_set_mode);
    llRedTag.setOnClickListener(this);
    llRedTag.setClickable(true);
    llRedTag.setOrientation(LinearLayout.HORIZONTAL);
    llRedTag.setGravity(Gravity.CENTER_VERTICAL);
    mLinearColorTag.addView(llRedTag);
    // <ImageView>
    ImageView imageRedTag = new ImageView(getApplicationContext());
    imageRedTag.setBackgroundResource(R.drawable.tag_red);
    // The icon is a 68dp square with an 8dp right margin that separates it from the label text.
    LinearLayout.LayoutParams lpRedTag = new LinearLayout.LayoutParams(
        Utils.getPxByDP(getApplicationContext(), 68), Utils.getPxByDP(getApplicationContext(), 68));
    lpRedTag.setMargins(0, 0, Utils.getPxByDP(getApplicationContext(), 8), 0);
    imageRedTag.setLayoutParams(lpRedTag);
    llRedTag.addView(imageRedTag);
    // <TextView>
    TextView tvRedTag = new TextView(getApplicationContext());
    tvRedTag.setText(getString(R.string.color_tag_red));
    tvRedTag.setTextColor(getResources().getColor(R.color.grey8));
    tvRedTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    llRedTag.addView(tvRedTag);
    // 線を表示
    View viewTag1 = new View(getApplicationContext());
    viewTag1.setBackgroundResource(R.color.grey4);
    mLinearColorTag.addView(viewTag1);
    viewTag1.getLayoutParams().height = Utils.getPxByDP(getApplicationContext(), 1);
    viewTag1.setAlpha(0.25f);

    // <LinearLayout> 黄タグ
    LinearLayout llYellowTag = new LinearLayout(getApplicationContext());
    llYellowTag.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.COLOR_TAG);
    llYellowTag.setTag(R.string.tag_learning_set_mode_id, 2);
    llYellowTag.setPadding(px16, px16, px16, px16);
    llYellowTag.setBackgroundResource(R.drawable.btn_learning_set_mode);
    llYellowTag.setOnClickListener(this);
    llYellowTag.setClickable(true);
    llYellowTag.setOrientation(LinearLayout.HORIZONTAL);
    llYellowTag.setGravity(Gravity.CENTER_VERTICAL);
    mLinearColorTag.addView(llYellowTag);
    // <ImageView>
    ImageView imageYellowTag = new ImageView(getApplicationContext());
    imageYellowTag.setBackgroundResource(R.drawable.tag_yellow);
    LinearLayout.LayoutParams lpYellowTag = new LinearLayout.LayoutParams(
        Utils.getPxByDP(getApplicationContext(), 68), Utils.getPxByDP(getApplicationContext(), 68));
    lpYellowTag.setMargins(0, 0, Utils.getPxByDP(getApplicationContext(), 8), 0);
    imageYellowTag.setLayoutParams(lpYellowTag);
    llYellowTag.addView(imageYellowTag);
    // <TextView>
    TextView tvYellowTag = new TextView(getApplicationContext());
    tvYellowTag.setText(getString(R.string.color_tag_yellow));
    tvYellowTag.setTextColor(getResources().getColor(R.color.grey8));
    tvYellowTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    llYellowTag.addView(tvYellowTag);
    // 線を表示
    View viewYellowTag = new View(getApplicationContext());
    viewYellowTag.setBackgroundResource(R.color.grey4);
    mLinearColorTag.addView(viewYellowTag);
    viewYellowTag.getLayoutParams().height = Utils.getPxByDP(getApplicationContext(), 1);
    viewYellowTag.setAlpha(0.25f);
    
    // <LinearLayout> 青タグ
    LinearLayout llBlueTag = new LinearLayout(getApplicationContext());
    llBlueTag.setTag(R.string.tag_learning_set_mode_type, LearningSetModeType.COLOR_TAG);
    llBlueTag.setTag(R.string.tag_learning_set_mode_id, 3);
    llBlueTag.setPadding(px16, px16, px16, px16);
    // Blue is the final colour row, so it takes the borderless background directly and no divider
    // follows it.
    llBlueTag.setBackgroundResource(R.drawable.btn_learning_set_mode_last);
    llBlueTag.setOnClickListener(this);
    llBlueTag.setClickable(true);
    llBlueTag.setOrientation(LinearLayout.HORIZONTAL);
    llBlueTag.setGravity(Gravity.CENTER_VERTICAL);
    mLinearColorTag.addView(llBlueTag);
    // <ImageView>
    ImageView imageBlueTag = new ImageView(getApplicationContext());
    imageBlueTag.setBackgroundResource(R.drawable.tag_blue);
    LinearLayout.LayoutParams lpBlueTag = new LinearLayout.LayoutParams(
        Utils.getPxByDP(getApplicationContext(), 68), Utils.getPxByDP(getApplicationContext(), 68));
    lpBlueTag.setMargins(0, 0, Utils.getPxByDP(getApplicationContext(), 8), 0);
    imageBlueTag.setLayoutParams(lpBlueTag);
    llBlueTag.addView(imageBlueTag);
    // <TextView>
    TextView tvBlueTag = new TextView(getApplicationContext());
    tvBlueTag.setText(getString(R.string.color_tag_blue));
    tvBlueTag.setTextColor(getResources().getColor(R.color.grey8));
    tvBlueTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    llBlueTag.addView(tvBlueTag);
    
  }

  /**
   * Nothing is rebuilt on resume; the rows are created once in onCreate, so database changes
   * appear only when the activity is recreated.
   */
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View v) {
    // The tapped view is one of the generated rows, and each row carries both tags. The id is
    // unboxed to int and the type is passed as-is under fixed string keys that the detail activity
    // must read with the same names.
    Intent intent = new Intent(SelectLearningSetModeActivity.this, LearningSetDetailActivity.class);
    intent.putExtra("INTENT_KEY_LEARNING_SET_MODE_ID",
                    ((Integer) v.getTag(R.string.tag_learning_set_mode_id)).intValue());
    intent.putExtra("INTENT_KEY_LEARNING_SET_MODE_TYPE",
                    (LearningSetModeType) v.getTag(R.string.tag_learning_set_mode_type));
    startActivity(intent);
  }
}
