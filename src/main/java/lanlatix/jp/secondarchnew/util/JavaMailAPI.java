/*
 * Runs in three steps across threads. onPreExecute on the UI thread shows the progress dialog.
 * doInBackground builds an SMTP session over SSL and sends from the fixed sender account to the
 * given address plus two fixed CC addresses, setting mSent only on success. onPostExecute then
 * reads mSent to choose between the popup and the toast. The popup's OK button ends the screen
 * through the static activity reference held by BugReportActivity.
 */
package lanlatix.jp.secondarchnew.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.workbook.BugReportActivity;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one report mail over SMTP with a blocking progress dialog, then shows a confirmation
 * popup, or a toast when sending failed. The context must be an Activity, since both dialogs
 * need a window.
 */
public class JavaMailAPI extends AsyncTask<Void, Void, Void> {
    // メール送信時に処理中を表示するプログレスダイアログ
    private ProgressDialog mProgressDialog;

    // コンテキスト
    private Context mContext;

    // Session
    private Session mSession;

    // 送信メール情報
    private String mEmail; // 送信先メールアドレス
    private String mSubject; // 件名
    private String mMessage; // 本文

    // 送信できたかどうか
    private boolean mSent;

    // コンストラクタからセットされる変数
    public JavaMailAPI(Context context,String email, String subject, String message) {
        mContext = context;
        mEmail = email;
        mSubject = subject;
        mMessage = message;
    }

    // 送信元メールアカウントとパスワード(xサーバー)
    private static final String EMAIL = "sender@mail.example"; // 本番用(XServer)
    private static final String PASSWORD = "YOUR_SMTP_PASSWORD"; // 本番用(XServer)

    // CCに追加するアドレス
    private static final String EMAIL_RECIPIENT_CC = "cc@mail.example";
    private static final String EMAIL_RECIPIENT_CC_2 = "cc@mail.example";


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The final false makes the dialog non-cancelable, so the user cannot dismiss it while the
        // send runs. mProgressDialog must be set here because onPostExecute dismisses it with no
        // null check.
        mProgressDialog = ProgressDialog.show(mContext, "メッセージの送信","お待ちください",false,false);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // プログレスダイアログを閉じる。
        mProgressDialog.dismiss();
        // 送信できた時はポップアップダイアログ表示、失敗した時はトーストで知らせて画面に残る
        if (mSent) {
            showPopupDialog();
        } else {
            Toast.makeText(mContext, "メッセージの送信に失敗しました", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();

        // エックスサーバー用
        props.put("mail.smtp.host", "sv2233.xserver.jp");
        // Port 465 with an SSL socket factory encrypts the connection from the first byte instead
        // of upgrading it later. mail.smtp.auth makes the session call the authenticator below
        // when logging in.
        props.put("mail.smtp.socketFactory.port", "465");
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", "465");

        // session作成と認証
        mSession = Session.getDefaultInstance(props,
                new Authenticator() { // 匿名クラス
                    // Session.getDefaultInstance keeps the first session created in the process,
                    // so later tasks reuse that session's properties and authenticator. This
                    // method supplies the fixed sender credentials when the server asks for login.
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(EMAIL, PASSWORD);
                    }
                });

        // An invalid recipient address raises AddressException, which is a MessagingException, and
        // the sender display name can raise UnsupportedEncodingException. Both land in the catch
        // with mSent still false.
        try {
            // MimeMessageを取得
            MimeMessage message = new MimeMessage(mSession);
            // 差出人をセット
            message.setFrom(new InternetAddress(EMAIL, "Workbook App"));
            // 送信ユーザをセット (1ユーザのみ追加, recipientはいくつでも追加できる
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(mEmail));
            // CCをセット
            message.addRecipient(Message.RecipientType.CC, new InternetAddress(EMAIL_RECIPIENT_CC));
            message.addRecipient(Message.RecipientType.CC, new InternetAddress(EMAIL_RECIPIENT_CC_2));

            // メール件名をセット
            message.setSubject(mSubject);
            // メール本文をセット
            message.setText(mMessage);

            // 送信する
            Transport.send(message);
            mSent = true;

        } catch (MessagingException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // popup dialogの処理
    private void showPopupDialog() {
        // ダイアログ周りを定義
        Dialog dialog = new Dialog(mContext);
        // setContentView must come before findViewById, which searches the inflated popup_dialog
        // layout for the OK button.
        dialog.setContentView(R.layout.popup_dialog);
        Window dialogWindow = dialog.getWindow();
        // Widens the dialog to the full screen width while its height follows its content.
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // ダイアログを部品を定義
        Button btnOK = dialog.findViewById(R.id.btnMailOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the screen through the static reference on BugReportActivity. Since the
                // dialog is set non-cancelable below, this button is its intended exit.
                BugReportActivity.finishActivity.finish();
            }
        });

        // ダイアログの表示設定
        dialog.setCancelable(false); // back recent homeキーでも消えない
        dialog.show();
    }

}
