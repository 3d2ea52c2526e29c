/*
 * Fetches a URL's body as text on a background thread and passes it, with a SUCCESS or ERROR
 * status, to a callback on the UI thread. The constructor fixes both the callback and the URL, so
 * execute's arguments are ignored. doInBackground checks the HTTP status first and reads the body
 * only on 200; onPostExecute forwards the result object.
 */
package lanlatix.jp.secondarchnew.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask<String, Void, HttpGetTask.HttpGetTaskResult> {

    // TAG
    private static final String TAG = "tyalog: ";

    // エラー定数
    public static final String ERROR = "error";

    // callback
    private AsyncTaskCallback mCallback;

    // コンストラクタからセットされる変数
    private String mUrlStr;

    // 処理結果のenum
    public enum ResultStatus {SUCCESS, ERROR}

    // インターフェース
    public interface AsyncTaskCallback {
        void postExecute(HttpGetTaskResult result);
    }

    // クラス
    public class HttpGetTaskResult {
        /**
         * Set only when status is SUCCESS; otherwise null.
         */
        public String response;
        public ResultStatus status;
    }

    // constructor
    public HttpGetTask(AsyncTaskCallback callback, String url) {
        this.mCallback = callback;
        this.mUrlStr = url;
    }

    @Override
    protected HttpGetTaskResult doInBackground(String... string) {
        HttpGetTaskResult result = new HttpGetTaskResult();
        try {
            URL url = new URL(mUrlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            int status = con.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, ends here with
            // ERROR and no body read.
            if (status != HttpURLConnection.HTTP_OK) {
                result.status = ResultStatus.ERROR;
                con.disconnect();
                return result;
            }
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            // readLine drops line terminators, so a body of "a\nb" arrives as "ab". The reader
            // decodes with the platform default charset.
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            con.disconnect();
            String response = sb.toString();
            Log.d(TAG, "HttpGetTask response: " + response);

            result.status = ResultStatus.SUCCESS;
            result.response = response;
        } catch (Exception e) {
            // Covers malformed URLs, connection failures and read errors; response stays null in
            // each case.
            Log.d(TAG, "HttpGetTask Error: " + e.getMessage());
            result.status = ResultStatus.ERROR;
        }
        return result;
    }

    // 呼び出し元にコールバック
    @Override
    protected void onPostExecute(HttpGetTaskResult result) {
        super.onPostExecute(result);
        if (mCallback!=null) {
            mCallback.postExecute(result);
        }
    }
}
