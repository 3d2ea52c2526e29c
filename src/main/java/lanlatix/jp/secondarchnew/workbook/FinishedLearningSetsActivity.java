/*
 * Lists only the finished learning sets and opens one in ItemActivity on tap. It reuses the
 * continue screen's layout and the same reload in onResume: query, sort with LearningSetComparator
 * and install a new adapter. It has no long-press delete, and its launches carry no continue flag.
 */
package lanlatix.jp.secondarchnew.workbook;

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

public class FinishedLearningSetsActivity extends AppCompatActivity {

    private ListView mlvLearningSet;
    private LearningSetAdapter mLearningSetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares ContinueActivity's layout, so the list is found under the same view ID.
        setContentView(R.layout.activity_continue);
        mlvLearningSet = findViewById(R.id.lvLearningSet);
        mlvLearningSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LearningSet learningSet = (LearningSet) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(FinishedLearningSetsActivity.this, ItemActivity.class);
                intent.putExtra("INTENT_KEY_LEARNING_SET_ID", learningSet.getId());
                // Only the set ID is passed. Leaving INTENT_KEY_IS_FROM_CONTINUE unset is what
                // tells these launches apart from the continue screen's.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LearningSets learningSets = new LearningSets();
        DBAdapter databaseAdapter = new DBAdapter(getApplicationContext());
        databaseAdapter.openForRead();
        // The finished-only counterpart of the query ContinueActivity runs, so the two screens
        // split the learning sets between them.
        List<LearningSet> learningSetList = databaseAdapter.getAllLearningSetsWithNameOnlyFinished();
        learningSets.setList(learningSetList);
        databaseAdapter.close();
        // Uses the same comparator as the continue screen, so both lists are ordered the same way.
        Collections.sort(learningSets.getList(), new LearningSetComparator());
        mLearningSetAdapter = new LearningSetAdapter(getApplicationContext());
        mLearningSetAdapter.setLearningSets(learningSets);
        mlvLearningSet.setAdapter(mLearningSetAdapter);
    }
}
