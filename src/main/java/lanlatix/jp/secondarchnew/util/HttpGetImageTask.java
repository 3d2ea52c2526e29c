/*
 * Downloads one image on a background thread and hands it back on the UI thread through a
 * callback. Each result is tagged with the index given at construction, so a caller running
 * several tasks can tell which slot each result fills. The URL comes from the constructor, not
 * from execute's arguments. doInBackground fills the result object and onPostExecute delivers it.
 */
package lanlatix.jp.secondarchnew.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class HttpGetImageTask extends AsyncTask<String, Void, HttpGetImageTask.HttpGetImageTaskResult> {

    // TAG
    private static final String TAG = "tyalog: ";

    // エラー定数
    public static final String ERROR = "error";

    // インデックス
    private int mIndex;

    // callback
    private AsyncTaskCallback mCallback;

    // コンストラクタからセットされる変数
    private String mUrlStr;

    // 処理結果のenum
    public enum ResultStatus {SUCCESS, ERROR}

    // インターフェース
    public interface AsyncTaskCallback {
        void postExecute(HttpGetImageTaskResult result);
    }

    // クラス
    public class HttpGetImageTaskResult {
        public Bitmap bitmap;
        public ResultStatus status;
        public int index;
    }

    // constructor
    public HttpGetImageTask(int index, AsyncTaskCallback callback, String url) {
        this.mIndex = index;
        this.mCallback = callback;
        this.mUrlStr = url;
    }

    @Override
    protected HttpGetImageTaskResult doInBackground(String... params) {
        HttpGetImageTaskResult result = new HttpGetImageTaskResult();
        result.index = mIndex;
        try {
            URL url = new URL(mUrlStr);
            InputStream is = url.openStream();
            result.bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // SUCCESS means only that no exception was thrown. decodeStream returns null for data
            // it cannot decode, so bitmap can still be null here.
            result.status = ResultStatus.SUCCESS;
        } catch (Exception e) {
            result.status = ResultStatus.ERROR;
        }
        return result;
    }

    // 呼び出し元にコールバック
    @Override
    protected void onPostExecute(HttpGetImageTaskResult result) {
        super.onPostExecute(result);
        // A null callback is allowed; the result is then dropped.
        if (mCallback!=null) {
            mCallback.postExecute(result);
        }
    }
}
