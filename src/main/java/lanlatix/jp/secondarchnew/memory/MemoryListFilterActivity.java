/*
 * Edits the memory card list filter kept in default SharedPreferences: one checkbox per item type
 * read through DBAdapter, plus red, yellow and blue switches. Each checkbox change queries the
 * database again, so the switch labels show how many cards of each colour the ticked types hold.
 * Save writes the type list and the three switch states, then finishes, and the list screen reads
 * them again in onResume. Nothing is stored until Save is pressed.
 */
package lanlatix.jp.secondarchnew.memory;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;
import lanlatix.jp.secondarchnew.workbook.ColorTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 暗記カード一覧のフィルター: 表示するアイテムタイプと色タグを選んで保存する。
 */
public class MemoryListFilterActivity extends AppCompatActivity {
    /**
     * Checkboxes in creation order; getCheckedItemTypes walks this list, so a box must be added
     * here for its type to be saved or counted.
     */
    private List<CheckBox> mCheckBoxes = new ArrayList<>();
    private Switch mSwRed;
    private Switch mSwYellow;
    private Switch mSwBlue;

    private SharedPreferences sharedPreferences;
    /**
     * Used when a colour key has never been saved, so all three colours start enabled.
     */
    private boolean DEFAULT_COLOR_TAG_ENABLED = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_list_filter);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // チェック済みのアイテムタイプ ",1,2" の形
        List<String> checkedTypes = Arrays.asList(sharedPreferences.getString("ITEM_TYPE_CHECKED", "").split(","));

        // アイテムタイプごとにチェックボックスを作成
        LinearLayout linearItemTypes = findViewById(R.id.linearItemTypes);
        DBAdapter adapter = new DBAdapter(getApplicationContext());
        adapter.openForRead();
        for (int typeId : adapter.getAllMemoryItemTypes()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(adapter.getNameMemoryItemType(typeId));
            // The tag carries the type id, so getCheckedItemTypes can rebuild the saved string
            // from the checkboxes alone.
            checkBox.setTag(typeId);
            // The initial state is set before the listener is attached, so it does not call
            // showColorCounts while the switches are still null.
            checkBox.setChecked(checkedTypes.contains(String.valueOf(typeId)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    showColorCounts();
                }
            });
            linearItemTypes.addView(checkBox);
            mCheckBoxes.add(checkBox);
        }
        adapter.close();

        // The switches are looked up before the first showColorCounts call below, which writes
        // their labels.
        mSwRed = findViewById(R.id.swRed);
        mSwYellow = findViewById(R.id.swYellow);
        mSwBlue = findViewById(R.id.swBlue);
        mSwRed.setChecked(sharedPreferences.getBoolean("FILTER_RED", DEFAULT_COLOR_TAG_ENABLED));
        mSwYellow.setChecked(sharedPreferences.getBoolean("FILTER_YELLOW", DEFAULT_COLOR_TAG_ENABLED));
        mSwBlue.setChecked(sharedPreferences.getBoolean("FILTER_BLUE", DEFAULT_COLOR_TAG_ENABLED));
        showColorCounts();

        findViewById(R.id.btnFilterSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Example: with types 1 and 3 ticked this stores ",1,3", as MemoryCardTest
                // expects.
                editor.putString("ITEM_TYPE_CHECKED", getCheckedItemTypes());
                editor.putBoolean("FILTER_RED", mSwRed.isChecked());
                editor.putBoolean("FILTER_YELLOW", mSwYellow.isChecked());
                editor.putBoolean("FILTER_BLUE", mSwBlue.isChecked());
                // commit writes synchronously, so the values are stored before finish returns to
                // the list and its onResume reads them.
                editor.commit();

                // 一覧に戻る (一覧はonResumeで読み直す)
                finish();
            }
        });
    }

    // チェックされたアイテムタイプを ",1,2" の形で返す
    private String getCheckedItemTypes() {
        // Each ticked box adds a leading comma, so the result is empty when nothing is ticked and
        // otherwise starts with a comma, matching the format onCreate splits.
        StringBuilder sb = new StringBuilder();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                sb.append(",").append(checkBox.getTag());
            }
        }
        return sb.toString();
    }

    // チェック中のアイテムタイプでの色ごとのカード数を表示
    private void showColorCounts() {
        // Same split as in onCreate, so the list starts with an empty string; with nothing ticked
        // it is [""], and MemoryCardTest expects every count to be 0 then.
        List<String> types = Arrays.asList(getCheckedItemTypes().split(","));
        // A read connection is opened and closed on each call, and this runs on every checkbox
        // change.
        DBAdapter adapter = new DBAdapter(getApplicationContext());
        adapter.openForRead();
        mSwRed.setText(getString(R.string.color_tag_red) + " (" + adapter.countColorMemoryItemByItemType(types, ColorTag.RED) + ")");
        mSwYellow.setText(getString(R.string.color_tag_yellow) + " (" + adapter.countColorMemoryItemByItemType(types, ColorTag.YELLOW) + ")");
        mSwBlue.setText(getString(R.string.color_tag_blue) + " (" + adapter.countColorMemoryItemByItemType(types, ColorTag.BLUE) + ")");
        adapter.close();
    }
}
