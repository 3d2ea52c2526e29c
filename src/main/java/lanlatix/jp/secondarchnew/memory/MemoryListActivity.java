/*
 * Lists memory cards and is the hub for opening, creating, filtering and shuffling them. On the
 * first launch, onResume saves every item type in the ITEM_TYPE_CHECKED preference as a string
 * that begins with a comma; on each resume it makes sure a default color tag exists, splits that
 * preference into mListItemType and reloads the list. showMemoryItems uses an ITEM_LIST extra once
 * if one is present and removes it; otherwise it queries the database by type and by the three
 * color filter flags, shuffled if asked. Tapping a row saves its position in preferences and
 * passes the whole list to MemoryItemActivity. Back and up both start SecondActivity.
 */
package lanlatix.jp.secondarchnew.memory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.SecondActivity;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryListActivity extends AppCompatActivity {
	private ListView layoutItemList;
    /**
     * A single ArrayList that showMemoryItems refills in place; because it is an ArrayList, it can
     * be cast to Serializable and sent as the ITEM_LIST extra.
     */
    private List<MemoryItem> mItemsList = new ArrayList<>();
    /**
     * Type ids as strings; the saved value starts with a comma, so the first element is empty,
     * e.g. ",1,2,3" splits into "", "1", "2", "3".
     */
    private List<String> mListItemType;

    SharedPreferences sharedPreferences;
    /**
     * Default for each FILTER_* preference, so cards of every color are shown until the filter
     * screen saves a choice.
     */
    private boolean DEFAULT_COLOR_TAG_ENABLED = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        layoutItemList = findViewById(R.id.listQuestion);

        layoutItemList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //クリックした位置を保存してから詳細画面へ
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Only the tapped position is stored in preferences; the item screen receives the
                // whole current list, in its current order, as ITEM_LIST.
                editor.putInt("mPosisi",position);
                editor.commit();

                Intent intent=new Intent(MemoryListActivity.this,MemoryItemActivity.class);
                intent.putExtra("ITEM_LIST",(Serializable)mItemsList);
                startActivity(intent);
            }
        });

        //FABをクリックした場合
        FloatingActionButton fabAddMyMemoryCard = findViewById(R.id.fab_add_my_memory_card);
        fabAddMyMemoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //カードを作成します
                //sharedpreferenceをputします
                SharedPreferences.Editor editor=sharedPreferences.edit();
                // true tells the editor to create a new card; MemoryItemFragment writes false
                // before opening it to edit one.
                editor.putBoolean("INSERT_USER_ITEMS",true);

                editor.commit();
                 Intent intent = new Intent(MemoryListActivity.this, EditMyMemoryCardActivity.class);
                startActivity(intent);

            }
        });

        //フィルタボタンがクリックされた場合
        FloatingActionButton fabFilter = findViewById(R.id.fab_filter);
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemoryListActivity.this, MemoryListFilterActivity.class);
                startActivity(intent);
            }
        });

        FloatingActionButton btnShuffle = findViewById(R.id.action_shuffle);
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffling takes effect through the database query, which is used once the
                // ITEM_LIST extra has been consumed and removed.
                showMemoryItems(true);
            }
        });

        FloatingActionButton btnDefaultOrder = findViewById(R.id.action_default_order);
        btnDefaultOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemoryItems(false);
            }
        });
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow is routed through onBackPressed, so both lead to SecondActivity.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this screen; a SecondActivity is started on
        // top of it.
        Intent intent=new Intent(MemoryListActivity.this, SecondActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        DBAdapter adapter = new DBAdapter(getApplicationContext());
        adapter.openForRead();
        String itemTypeChecked;
        // An empty default splits into a single empty string when no types have been saved yet.
        itemTypeChecked = sharedPreferences.getString("ITEM_TYPE_CHECKED", "");

        //初回起動時の場合
        if (sharedPreferences.getBoolean("FIRST_LAUNCH", true)) {
            List<Integer> listItemType = new ArrayList<Integer>();
            listItemType.addAll(adapter.getAllMemoryItemTypes());
            // For example, types [1, 2, 3] print as "[1, 2, 3]"; the regex strips brackets,
            // whitespace and '+', giving "1,2,3", which is saved as ",1,2,3".
            itemTypeChecked = "," + listItemType.toString().replaceAll("[\\[\\]\\s+]", "");

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ITEM_TYPE_CHECKED", itemTypeChecked);
            editor.putBoolean("FIRST_LAUNCH", false);
            editor.commit();

        }

        //カラータグの記録が無ければ、イエローを初期値として保存する
        adapter.saveColorTagAsDefaultYellowIfEmptyRecord();
        adapter.close();


        // Rebuilt from the value read at the start of this resume, so a type selection saved while
        // this screen was hidden is applied when it returns.
        mListItemType = new ArrayList<>(Arrays.asList(itemTypeChecked.split(",")));
        showMemoryItems(false);
    }

    public void showMemoryItems(boolean shuffleList){
        DBAdapter adapter = new DBAdapter(getApplicationContext());
        adapter.openForRead();
        // The three color flags are turned into a selection string that the type query below also
        // uses.
        String selectedColorTag = adapter.filterColorMemoryItems(
                sharedPreferences.getBoolean("FILTER_RED",DEFAULT_COLOR_TAG_ENABLED),
                sharedPreferences.getBoolean("FILTER_YELLOW", DEFAULT_COLOR_TAG_ENABLED),
                sharedPreferences.getBoolean("FILTER_BLUE", DEFAULT_COLOR_TAG_ENABLED));

        mItemsList.clear();

        try {
            Intent intent = getIntent();
            // With no extra, getSerializableExtra returns null and addAll(null) throws
            // NullPointerException, so the catch block falls back to the database query; once the
            // extra is removed, later resumes and shuffles also take that path.
            mItemsList.addAll((List<MemoryItem>) intent.getSerializableExtra("ITEM_LIST"));
            //ItemListの削除。これがあると前の画面に戻った時に次読み込まなくなる
            //BackKey対応で戻る際にもう一回読み込む時に除去
            intent.removeExtra("ITEM_LIST");

        } catch (Exception e) {
            //	Item Listからロードするデータが無い場合は選択されたタイトルのタイプと一致するタイトルのみを表示する
            mItemsList.addAll(adapter.showMemoryItemByItemTypesAndColor(mListItemType, selectedColorTag, shuffleList));
        }
        adapter.close();

        // A new adapter is built on every call, around the same list object that was just
        // refilled.
        MemoryListAdapter listAdapter = new MemoryListAdapter(
                                                getApplicationContext(),
                                                mItemsList);
        layoutItemList.setAdapter(listAdapter);
    }

}
