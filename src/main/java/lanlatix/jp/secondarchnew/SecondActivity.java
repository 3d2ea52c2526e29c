/*
 * Launcher menu: it counts real launches for the rate and share prompts, then sends its two
 * buttons to the workbook home or the memory card list.
 */
package lanlatix.jp.secondarchnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.memory.MemoryListActivity;
import lanlatix.jp.secondarchnew.util.Utils;

/**
 * 起動画面(メニュー)。問題集と暗記カードへの入り口。
 */
public class SecondActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        // ランチャーからの起動のみ起動回数に数える(評価・シェアの案内が使う)
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            Utils.addLaunchCountInSP(getApplicationContext());
        }

        findViewById(R.id.btnWorkbook).setOnClickListener(this);
        findViewById(R.id.btnMemoryCard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; a click from any other view does nothing.
        if (v.getId() == R.id.btnWorkbook) {
            startActivity(new Intent(this, MainActivityWithoutMenu.class));
        } else if (v.getId() == R.id.btnMemoryCard) {
            startActivity(new Intent(this, MemoryListActivity.class));
        }
    }
}
