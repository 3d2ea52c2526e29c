/*
 * Opens the bug report screen from an item's menu, sends the report, and checks the mail received
 * by an in-process GreenMail SMTP server; it also covers the failed-send and empty-field paths.
 * startSmtp sets the default JavaMail Session and the separate class loader once per JVM, then
 * starts a fresh GreenMail for each test through reflection, and stopSmtp stops it. send fills in
 * the report text, submits it and pumps the main looper until the progress dialog closes.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import lanlatix.jp.secondarchnew.R;
import lanlatix.jp.secondarchnew.util.DBAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BugReportMailTest {
    /**
     * Static because the default Session keeps the properties it was first created with, so the
     * port must stay the same for every test.
     */
    private static int port;
    /**
     * Class loader holding GreenMail and its own copy of javax.mail, shared by all tests.
     */
    private static ClassLoader own;
    /**
     * Typed Object because GreenMail's class comes from own, not from the test's loader.
     */
    private Object mail;

    // JavaMailAPI は Session.getDefaultInstance を使うので、先に作った 127.0.0.1 向けの既定 Session が使われる。
    // GreenMail も受信時に既定 Session (認証なし) を取るため、別のクラスローダーで動かす。
    @Before
    public void startSmtp() throws Exception {
        if (port == 0) {
            // Binding port 0 gets a free port, and the socket is closed at once so GreenMail can
            // bind it.
            try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
            Properties p = new Properties();
            p.put("mail.smtp.host", "127.0.0.1");
            p.put("mail.smtp.port", String.valueOf(port));
            Session.getDefaultInstance(p, new Authenticator() {});
            List<URL> urls = new ArrayList<>();
            for (String f : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(new File(f).toURI().toURL());
            // The parent is the platform loader, so GreenMail and javax.mail load again from the
            // class path instead of being shared with Robolectric's loader.
            own = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        }
        Class<?> setup = own.loadClass("com.icegreen.greenmail.util.ServerSetup");
        mail = own.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup)
                .newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(port, "127.0.0.1", "smtp"));
        Thread t = Thread.currentThread();
        ClassLoader sandbox = t.getContextClassLoader();
        t.setContextClassLoader(own); // GreenMail のスレッドが自分の javax.mail を使うように
        call(mail, "start");
        // Restored so the rest of the test runs with Robolectric's loader.
        t.setContextClassLoader(sandbox);
    }

    @After
    public void stopSmtp() throws Exception { call(mail, "stop"); }

    /**
     * Calls the first public method with this name and argument count; overloads with the same
     * count are not told apart, and NoSuchMethodException is thrown when none match.
     */
    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(o, args);
        throw new NoSuchMethodException(name);
    }

    private BugReportActivity openReportFromItemMenu() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.openForWrite();
        int id = (int) db.saveLearningSet(new LearningSet(db.getAllItemsWithAllMembersByWorkbookId(2),
                0, LearningSetModeType.VERSION, 2, false, false));
        db.close();
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra("INTENT_KEY_LEARNING_SET_ID", id)).setup().get();
        // The started intent carries the item's details, which the report screen uses to prefill
        // its fields.
        shadowOf(item).clickMenuItem(R.id.menuBugReport);
        return Robolectric.buildActivity(BugReportActivity.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
    }

    // 報告を書いて送信し、プログレスダイアログが閉じるまで待つ
    private static Dialog send(BugReportActivity report) throws Exception {
        ((EditText) report.findViewById(R.id.reportText)).setText("選択肢2の誤字");
        report.findViewById(R.id.btnSubmitReport).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Polls up to 100 times at 50 ms (about 5 s), idling the looper each time so the send
        // result posted from the background can close the dialog.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        return progress;
    }

    @Test
    public void reportFromItemMenuIsPrefilledMailedOverSmtpAndPopupOkFinishes() throws Exception {
        BugReportActivity report = openReportFromItemMenu();
        // Year and number come prefilled from the item opened above.
        assertEquals("令和2年", ((EditText) report.findViewById(R.id.yearText)).getText().toString());
        assertEquals("1", ((EditText) report.findViewById(R.id.numberText)).getText().toString());

        send(report);

        Set<String> ids = new HashSet<>(); // TO と CC 2 件への配達は同じ 1 通
        MimeMessage m = null;
        // Each delivery, one per recipient, is written out and parsed again.
        for (Object got : (Object[]) call(mail, "getReceivedMessages")) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            call(got, "writeTo", raw);
            // Parsed with the test's own MimeMessage class, since GreenMail's message type belongs
            // to the other loader.
            m = new MimeMessage(null, new ByteArrayInputStream(raw.toByteArray()));
            ids.add(m.getMessageID());
        }
        assertEquals(1, ids.size());
        assertEquals("sender@mail.example", ((InternetAddress) m.getFrom()[0]).getAddress());
        assertEquals("report@workbook-app.example", m.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@mail.example, cc@mail.example", m.getHeader("Cc", ", "));
        assertEquals("Android Workbook App Report [Second Architect]", m.getSubject());
        // The body has one line each for year, number, report text and ID; CR is stripped so line
        // ends compare as \n.
        assertEquals("年度 : 令和2年\n番号 : 1\n箇所 : 選択肢2の誤字\nID : 4",
                m.getContent().toString().replace("\r", ""));

        // The OK button in the popup shown after a successful send finishes the report screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMailOK).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void aFailedSendShowsToastNoPopupAndKeepsTheReport() throws Exception {
        BugReportActivity report = openReportFromItemMenu();
        // Stopped before sending; stopSmtp calls stop again after the test.
        call(mail, "stop"); // SMTP サーバーが止まっているので送信は失敗する
        Dialog progress = send(report);
        // No dialog opens after the progress dialog, so no success popup appeared.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals("メッセージの送信に失敗しました", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsToastAndSendsNoMail() throws Exception {
        BugReportActivity report = openReportFromItemMenu();
        int[] fields = {R.id.yearText, R.id.numberText, R.id.reportText};
        for (int i = 0; i < fields.length; i++) {
            // Each round blanks exactly one field and sets the other two to "1".
            for (int f : fields) ((EditText) report.findViewById(f)).setText(f == fields[i] ? "" : "1");
            report.findViewById(R.id.btnSubmitReport).performClick();
            // The toast count grows by one each round, so each blank field alone blocks sending.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        }
        // No progress dialog ever opens, and the server receives nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((Object[]) call(mail, "getReceivedMessages")).length);
    }
}
