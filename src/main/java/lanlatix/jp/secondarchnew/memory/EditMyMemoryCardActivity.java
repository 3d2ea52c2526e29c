/*
 * Edits or creates one user memory card. Two preferences choose the mode, and in edit mode the
 * fields are filled from the database by ID. The save button inserts or updates the row. After an
 * insert it also makes sure item type "1" is in the comma-separated "ITEM_TYPE_CHECKED"
 * preference, then shows a toast and goes back. Without those preferences the defaults apply: ID 0
 * and insert mode.
 */
package lanlatix.jp.secondarchnew.memory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditMyMemoryCardActivity extends AppCompatActivity {
    private EditText etQuestion; // 問題文
    private EditText etExplanation; // 解答
    private Button btnSave; // 保存ボタン

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_memory_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // ActionBarに戻るボタン

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Read once and kept final, so the click listener uses this ID and mode even if the
        // preferences change while the screen is open.
        final int userID = pref.getInt("USER_ID_MEMORY_ITEMS", 0);
        final boolean insertMemoryItem = pref.getBoolean("INSERT_USER_ITEMS", true); // ユーザー項目の追加であるか

        etQuestion = findViewById(R.id.etQuestion);
        etExplanation = findViewById(R.id.etExplanation);
        btnSave = findViewById(R.id.btnSave);

        // Only edit mode reads the existing row; insert mode touches the database only on save.
        if (!insertMemoryItem) {
            DBAdapter adapter = new DBAdapter(getApplicationContext());
            adapter.openForRead();
            MemoryItem memoryItem = adapter.showUserMemoryItemsByID(userID);
            // Closed right after the read, since only the item's two strings are needed
            // afterwards.
            adapter.close();

            // DBから取得してセットする。
            etQuestion.setText(memoryItem.getQuestion());
            etExplanation.setText(memoryItem.getExplanation());
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Databaseに保存する
                DBAdapter adapter = new DBAdapter(getApplicationContext());
                adapter.openForWrite(); // 書き込みモード。
                if (insertMemoryItem) {
                    // ユーザー項目の新規追加
                    adapter.insertUserMemoryItem(etQuestion.getText().toString(), etExplanation.getText().toString());
                } else {
                    // 既存データの変更
                    adapter.updateUserMemoryItem(userID, etQuestion.getText().toString(), etExplanation.getText().toString());
                }
                adapter.close();

                // 追加の場合は、マイ暗記カードのチェックボックスのチェックを判定する
                if(insertMemoryItem) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    String itemTypeCheckedStr = pref.getString("ITEM_TYPE_CHECKED", "");
                    // Copied into an ArrayList because Arrays.asList returns a fixed-size list
                    // that would reject the add below.
                    List<String> itemTypeCheckedList = new ArrayList<>(Arrays.asList(itemTypeCheckedStr.split(",")));

                    // indexOf compares whole entries, so "1" is added at most once and an entry
                    // such as "10" is not a match.
                    if (itemTypeCheckedList.indexOf("1") < 0) {
                        itemTypeCheckedList.add("1");
                        // For a stored "2,3", toString gives "[2, 3, 1]"; the regex strips
                        // brackets, whitespace and plus signs, leaving "2,3,1".
                        String newItemTypeChecked = itemTypeCheckedList.toString().replaceAll("[\\[\\]\\s+]","");

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("ITEM_TYPE_CHECKED", newItemTypeChecked); // Set
                        // commit writes synchronously, so the new list is stored before the screen
                        // closes.
                        editor.commit(); // 保存
                    }
                }

                Toast.makeText(getBaseContext(), "マイ暗記カードを保存しました", Toast.LENGTH_LONG).show();

                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // ActionBarの戻るボタンがクリックされた時
            case android.R.id.home:
                // The up button opens MemoryListActivity instead of only finishing, and the item
                // is still passed to the superclass afterwards.
                Intent intent = new Intent(this, MemoryListActivity.class); // MemoryListActivityに遷移する。
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
