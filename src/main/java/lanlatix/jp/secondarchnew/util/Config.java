/*
 * Process-wide singleton exposing a debug flag that starts false; nothing in this class changes
 * it.
 */
package lanlatix.jp.secondarchnew.util;

/**
 * アプリ全体の設定(シングルトン)
 */
public class Config {
    private static final Config sInstance = new Config();

    // デバッグモード: 未回答でも前後に移動できる。通常はfalse
    private boolean mIsDebug = false;

    private Config() {}

    public static Config getInstance() {
        return sInstance;
    }

    public boolean isDebug() {
        return mIsDebug;
    }
}
