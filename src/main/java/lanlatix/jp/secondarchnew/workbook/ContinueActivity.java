/*
 * Lists the learning sets that are not yet finished and lets the user resume or delete one.
 * onResume reloads the list from the database each time the screen is shown, sorts it with
 * LearningSetComparator and installs a new adapter, so returning from ItemActivity shows the
 * current state. A tap opens ItemActivity with the set's ID and a flag marking the launch as
 * coming from this screen. A long press asks for confirmation, then deletes the set from the
 * database and from the adapter.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import java.util.Collections;
import java.util.List;

public class ContinueActivity extends AppCompatActivity {

    private ListView mlvLearningSet;
    /**
     * Replaced on every onResume. The long-press handler reads it through this field, so it uses
     * whichever adapter is current when OK is pressed.
     */
    private LearningSetAdapter mLearningSetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up UI elements
        setContentView(R.layout.activity_continue);
        mlvLearningSet = findViewById(R.id.lvLearningSet);

        // Set up OnClickListener on the learning set list view
        mlvLearningSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row object is a LearningSet because onResume installs a LearningSetAdapter
                // filled from the database query.
                LearningSet learningSet = (LearningSet) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(ContinueActivity.this, ItemActivity.class);
                intent.putExtra("INTENT_KEY_LEARNING_SET_ID", learningSet.getId());
                // This flag marks launches from this screen; FinishedLearningSetsActivity opens
                // the same ItemActivity without it.
                intent.putExtra("INTENT_KEY_IS_FROM_CONTINUE", true);
                startActivity(intent);
            }
        });

        // ロングクリックで確認ダイアログを表示し，学習セットを削除します．
        mlvLearningSet.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContinueActivity.this);
                String title = getString(R.string.confirm);
                builder.setTitle(title);
                String msg = getString(R.string.confirm_learning_set);
                builder.setMessage(msg);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The set is looked up by the position captured at long-press time, and
                        // only when OK is pressed, so cancelling changes nothing.
                        LearningSet learningSet = (LearningSet) mLearningSetAdapter.getItem(position);
                        DBAdapter databaseAdapter = new DBAdapter(getApplicationContext());
                        // Deleting needs write access. The adapter is closed right after, so each
                        // confirmed delete opens and releases its own connection.
                        databaseAdapter.openForWrite();
                        databaseAdapter.deleteLearningSetById(learningSet.getId());
                        databaseAdapter.close();
                        // The database row goes first, then the adapter's in-memory list is
                        // trimmed at the same position, so the list view updates without a new
                        // query.
                        mLearningSetAdapter.deleteLearningSet(position);
                        mLearningSetAdapter.notifyDataSetChanged(); // Update the learning set list view
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close the dialog
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true marks the long press as handled, so the tap listener does not
                // also fire and open the set being deleted.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LearningSets learningSets = new LearningSets();
        DBAdapter databaseAdapter = new DBAdapter(getApplicationContext());
        databaseAdapter.openForRead();
        // Only unfinished sets are loaded here; finished ones are listed by
        // FinishedLearningSetsActivity through the matching query.
        List<LearningSet> learningSetList = databaseAdapter.getAllLearningSetsWithNameExcludingFinished();
        learningSets.setList(learningSetList);
        databaseAdapter.close();
        // Sorts the list held by learningSets in place, so the adapter receives it in the order
        // LearningSetComparator defines.
        Collections.sort(learningSets.getList(), new LearningSetComparator());
        mLearningSetAdapter = new LearningSetAdapter(getApplicationContext());
        mLearningSetAdapter.setLearningSets(learningSets);
        mlvLearningSet.setAdapter(mLearningSetAdapter);
    }
}
