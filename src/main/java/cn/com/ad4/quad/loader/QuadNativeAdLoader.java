/*
 * Requests native ads for one placement and hands the first ad to the listener. loadAds reads the
 * WebView user agent, sends an AdRequest with the stored settings, and on the main thread turns
 * the answer into either a QuadNativeAd or a failure callback. Each loadAds call makes a new
 * request.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import org.json.JSONObject;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.AdRequestListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;

/**
 * 原生广告：广告内容交给应用自己展示
 */
public class QuadNativeAdLoader {
    private Boolean testMode = false;
    private String appKey = "";
    private String placementId = "";
    private float latitude = 0;
    private float longitude = 0;
    private int adNumber;
    private Activity activity;
    private QuadNativeAdLoadListener adListener;

    /**
     * token100 and gdt_id are accepted but not kept, so they play no part in the request.
     */
    public QuadNativeAdLoader(Activity context, Boolean testmode, String token100, String gdt_id, String appkey, String placementId,
                              float lat, float lon, int adNumber, QuadNativeAdLoadListener listener) {
        activity = context;
        testMode = testmode;
        appKey = appkey;
        this.placementId = placementId;
        latitude = lat;
        longitude = lon;
        this.adNumber = adNumber;
        adListener = listener;
    }

    public void loadAds() {
        // The same user agent goes into the request and into the QuadNativeAd, so later reports
        // are sent with it too.
        final String ua = AdRequest.getUserAgent(activity);
        new AdRequest(activity, testMode, ua, appKey, placementId, latitude, longitude, adNumber, new AdRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // Only a code of 200 with a non-empty "ads" array counts as success, and only the
                // first element is used. Example: {"code":200,"ads":[]} yields null here and
                // reports 204.
                JSONObject ad = json.optInt("code") == 200 && json.optJSONArray("ads") != null ? json.optJSONArray("ads").optJSONObject(0) : null;
                if (ad != null) {
                    adListener.onAdLoadSuccess(new QuadNativeAd(ad, ua));
                } else {
                    adListener.onAdLoadFailed(204, "暂无广告");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Network and parse errors reach here with code -1 from AdRequest.
                adListener.onAdLoadFailed(code, message);
            }
        }).execute();
    }
}
