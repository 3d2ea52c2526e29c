/*
 * Hosts the workbook home screen: it sets the title and, on a fresh start only, places
 * WorkbookFirstSelectFragment as the whole content view.
 */
package lanlatix.jp.secondarchnew;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.workbook.WorkbookFirstSelectFragment;

/**
 * 問題集のホーム画面。新しく学習・続きから・統計の選択を表示する。
 */
public class MainActivityWithoutMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.workbook);
        // After a configuration change the fragment manager restores the fragment itself, and
        // replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new WorkbookFirstSelectFragment())
                    .commit();
        }
    }
}
