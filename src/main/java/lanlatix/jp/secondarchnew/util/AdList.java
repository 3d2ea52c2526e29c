/*
 * Process-wide holder of ad slots fetched from the ad server. setAds starts an HTTP GET, parses
 * the JSON array with Gson in the callback, builds NUM_SLOTS entries and publishes them. It then
 * starts one image download per FLEX slot, and each download sets the bitmap on its Ad when it
 * arrives. Callers check isSet before getAds; a failed request or an unparsable body leaves the
 * list as it was.
 */
package lanlatix.jp.secondarchnew.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 広告サーバーから読み込んだ広告枠の一覧(シングルトン)。
 * 一覧は JSON の配列 [{"type":"FLEX","url":"...","image":"..."}, {"type":"ADMOB","url":"..."}, ...]
 * で、先頭から枠0, 1, ... に入る。枠は NUM_SLOTS 個で、足りない枠は null のまま。
 */
public class AdList {

    // 広告一覧のURL (カウンターと同じ広告サーバー)
    private static final String adListUrl = "http://ads.example/redirectad/adlist.php?app=secondarch";

    // 広告枠の数 (ページ番号 % 11 で枠を選ぶ)
    public static final int NUM_SLOTS = 11;

    private static final AdList sInstance = new AdList();

    // 読み込み済みの広告枠。読み込むまではnull
    private List<Ad> mAds;

    // サーバーの返す1件分
    private static class AdEntry {
        /**
         * Gson maps these fields to the JSON keys by name; a missing key leaves the field null.
         */
        String type;
        String url;
        String image;
    }

    private AdList() {}

    public static AdList getInstance() {
        return sInstance;
    }

    public boolean isSet() {
        return mAds != null;
    }

    public List<Ad> getAds() {
        return mAds;
    }

    // 広告一覧をサーバーから読み込み、自社広告の画像も読み込む。失敗したら何もしない
    public void setAds() {
        new HttpGetTask(new HttpGetTask.AsyncTaskCallback() {
            @Override
            public void postExecute(HttpGetTask.HttpGetTaskResult result) {
                // A result that is not SUCCESS leaves mAds unchanged, so isSet stays false if this
                // was the first attempt.
                if (result.status != HttpGetTask.ResultStatus.SUCCESS) return;
                AdEntry[] entries;
                try {
                    entries = new Gson().fromJson(result.response, AdEntry[].class);
                } catch (RuntimeException e) {
                    return;
                }
                // Gson returns null for an empty body or a literal null, and entries.length below
                // needs a non-null array.
                if (entries == null) return;
                List<Ad> ads = new ArrayList<>();
                // Fills exactly NUM_SLOTS positions: extra entries are ignored and missing ones
                // stay null. For example, a 4-entry array sets slots 0–3 and leaves 4–10 null.
                for (int i = 0; i < NUM_SLOTS; i++) {
                    Ad ad = null;
                    if (i < entries.length && entries[i] != null && entries[i].url != null) {
                        try {
                            // valueOf throws for an unknown name and for a null type; either way
                            // this slot stays null.
                            ad = new Ad(Ad.AdType.valueOf(entries[i].type), entries[i].url, entries[i].image);
                        } catch (RuntimeException e) {
                            // 種別が不明な枠は空のまま
                        }
                    }
                    ads.add(ad);
                }
                // Published before the images load, so a caller may see a FLEX Ad whose bitmap is
                // still null.
                mAds = ads;
                loadImages(ads);
            }
        }, adListUrl).execute();
    }

    // 自社広告の画像を各枠に読み込む
    private void loadImages(final List<Ad> ads) {
        for (int i = 0; i < ads.size(); i++) {
            Ad ad = ads.get(i);
            if (ad == null || ad.getType() != Ad.AdType.FLEX || ad.getImageUrl() == null) continue;
            // The slot index is passed in and read back from result.index, so each bitmap lands on
            // its own Ad even though downloads can finish in any order.
            new HttpGetImageTask(i, new HttpGetImageTask.AsyncTaskCallback() {
                @Override
                public void postExecute(HttpGetImageTask.HttpGetImageTaskResult result) {
                    if (result.status == HttpGetImageTask.ResultStatus.SUCCESS) {
                        ads.get(result.index).setBitmap(result.bitmap);
                    }
                }
            }, ad.getImageUrl()).execute();
        }
    }
}
