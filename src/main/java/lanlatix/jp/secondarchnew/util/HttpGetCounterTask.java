/*
 * Sends a GET request to a counter endpoint on a background thread, passing an app value and an ad
 * number as query parameters. The no-argument constructor targets the default counter URL, and
 * subclasses can pass another URL through the protected constructor. Callers start it with
 * execute(app, adNum) and get nothing back; any exception during the request is caught and
 * ignored.
 */
package lanlatix.jp.secondarchnew.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetCounterTask extends AsyncTask<String, Void, Void> {

    // カウンターのURL
    private static final String counterUrl = "http://ads.example/redirectad/counter_new.php";

    // 送り先のURL
    private final String mUrl;

    // constructor
    public HttpGetCounterTask() {
        this(counterUrl);
    }

    // 別のカウンター(クリック数など)に送る場合
    protected HttpGetCounterTask(String url) {
        super();
        mUrl = url;
    }

    /**
     * The argument array is read before the try, so passing fewer than two strings throws on the
     * background thread. With execute("a", "3") the request URL becomes the base URL followed by
     * ?app=a&ad_num=3.
     */
    @Override
    protected Void doInBackground(String... string) { // string[0]: app, string[1]: ad_num

        // リクエストUrl
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl);
        sb.append("?app=");
        sb.append(string[0]);
        sb.append("&ad_num=");
        sb.append(string[1]);

        // 呼び出し
        try {
            URL url = new URL(sb.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.getResponseCode(); // これがないとリクエストが送られない
            con.disconnect();
        } catch (Exception e) {
        }

        return null;
    }
}
