/*
 * Collects a correction report for one question and sends it by mail. onCreate reads the workbook
 * name, question ID and question number from the launching intent. It prefills the year and number
 * fields and wires the submit button to submitUserReport. submitUserReport builds a four-line
 * message from the three text fields plus the question ID. If any field is empty it shows a toast
 * and stops; otherwise it hands the message to JavaMailAPI and calls execute. A static field holds
 * the latest instance so other code can finish this screen, and onDestroy clears it only while it
 * still points at the instance being destroyed.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.JavaMailAPI;

/**
 * バグ報告画面を担うアクティビティです．
 */
public class BugReportActivity extends AppCompatActivity {
    /**
     * Static reference to the most recent instance, set in onCreate so other code can finish this
     * screen; cleared when that instance is destroyed.
     */
    public static Activity finishActivity;

    // メール送信先アドレス
    private String MAIL_TO = "report@workbook-app.example";

    // これらのデータはインテントによって他のアクティビティーから受け取ります。
    private String workbookName; // 年度
    /**
     * Question ID from the intent. It never appears in the form and is only appended to the mail
     * body, so the user cannot change it.
     */
    private int mQuestionId;
    private int mQuestionNumber;

    private Button mBtnSubmit;
    private TextView mTestResult;
    private EditText mTxtYear, mTxtNumber, mTxtReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_bug);
        // Each new instance overwrites this, so the field always names the most recently created
        // report screen.
        finishActivity = this;

        // ドキュメントから要素を取得します
        mTxtYear = findViewById(R.id.yearText);
        mTxtNumber = findViewById(R.id.numberText);
        mTxtReport = findViewById(R.id.reportText);
        mBtnSubmit = findViewById(R.id.btnSubmitReport);

        // intentから変数を取得します
        Intent intent = getIntent();
        // 問題集名の先頭5文字を除いた部分を年度として使います
        workbookName = intent.getStringExtra("WORKBOOK_NAME").substring(5);
        // getIntExtra falls back to 0 when the extra is absent, so a launch without an ID reports
        // "ID : 0".
        mQuestionId = intent.getIntExtra("QUESTION_ID",0);
        mQuestionNumber = intent.getIntExtra("QUESTION_NUMBER",0);

        // 年度, 番号の記入スペースを更新します
        mTxtYear.setText(workbookName);
        // Concatenating with an empty string turns the int into its decimal text, so 12 shows as
        // "12".
        mTxtNumber.setText(""+mQuestionNumber);

        // ボタンがクリックされる時にメール送信します！
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUserReport();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 破棄された画面を静的参照に残さないようにします
        if (finishActivity == this) {
            finishActivity = null;
        }
    }

    /**
     * ユーザーが修正報告を作成して、送信します。未入力の項目がある場合はトーストを表示します。
     */
    public void submitUserReport() {
        //Getting content for email
        String year = mTxtYear.getText().toString();
        String number = mTxtNumber.getText().toString();
        String content = mTxtReport.getText().toString();
        // The fields are read at submit time, so any edits the user made to the prefilled year and
        // number are what gets sent. Entering year "A", number "7" and text "B" with ID 345 gives
        // four lines: "年度 : A", "番号 : 7", "箇所 : B" and "ID : 345".
        String msgToSend = "年度 : "+ year + "\n"
                        + "番号 : "+ number + "\n"
                        + "箇所 : "+ content + "\n"
                        + "ID : "+ mQuestionId;

        // The message is built before this check and is simply dropped when any of the three
        // fields is empty.
        if(year == null || year.isEmpty() ||
                number == null || number.isEmpty() ||
                content == null || content.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            // Returns without sending and leaves the fields as they are, so the user can fill the
            // gap and press submit again.
            return;
        } else {
            //Creating SendMail object
            JavaMailAPI sm = new JavaMailAPI(
                                this
                                , MAIL_TO
                                , "Android Workbook App Report [Second Architect]"
                                , msgToSend);

            //Executing sendmail to send email
            sm.execute();
        }
    }
}
