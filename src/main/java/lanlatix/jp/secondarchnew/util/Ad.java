/*
 * Holds one ad slot: its kind, link target and image URL are fixed at construction, and the bitmap
 * is set later by AdList once its image download succeeds; getBitmap returns null until then.
 */
package lanlatix.jp.secondarchnew.util;

import android.graphics.Bitmap;

/**
 * 広告枠1つ分: 種別(AdMobか自社広告か)、リンク先URL、自社広告の画像
 */
public class Ad {

    // 広告の種別
    public enum AdType {ADMOB, FLEX}

    private AdType mType;
    private String mUrl;
    private String mImageUrl;
    private Bitmap mBitmap;

    public Ad(AdType type, String url, String imageUrl) {
        mType = type;
        mUrl = url;
        mImageUrl = imageUrl;
    }

    public AdType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
