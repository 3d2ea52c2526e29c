/*
 * Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not rebuilt here).
 * It only keeps the unit id and size and reserves the banner's area with a grey box;
 * loadAd fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * The size can be changed here any number of times, while the SDK's AdView throws
     * IllegalStateException once a size is already set.
     */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void loadAd(AdRequest request) {
        // 広告サービスがないので何も取得しない
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(
                resolveSize((int) (mAdSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (mAdSize.getHeight() * density), heightMeasureSpec));
    }
}
