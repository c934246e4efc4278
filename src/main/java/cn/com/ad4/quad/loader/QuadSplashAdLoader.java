/*
 * Carries the splash settings until loadAds is called, then hands them to a new QuadSplashAd. The
 * splash view reaches the app through the listener's onAdReady, so the app gets it only after the
 * ad has loaded. Each loadAds call builds a separate view and request.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.view.QuadSplashAd;

/**
 * 开屏
 */
public class QuadSplashAdLoader {
    private Boolean testMode = false;
    private String token = "";
    private String appKey = "";
    private String placementId = "";
    private float latitude = 0;
    private float longitude = 0;
    private int adNumber;
    private Activity activity;
    private QuadSplashAdLoadListener adListener;
    private String gdtId;

    /**
     * Unlike the native loader, this keeps token100 and gdt_id and passes them to the splash view.
     */
    public QuadSplashAdLoader(Activity context, Boolean testmode, String token100, String gdt_id, String appkey, String placementId,
                              float lat, float lon, int adNumber, QuadSplashAdLoadListener listener) {
        activity = context;
        testMode = testmode;
        token = token100;
        appKey = appkey;
        this.placementId = placementId;
        latitude = lat;
        longitude = lon;
        this.adNumber = adNumber;
        adListener = listener;
        gdtId = gdt_id;
    }

    public void loadAds() {
        new QuadSplashAd(activity).onCreate(testMode, token, gdtId, appKey, placementId, latitude, longitude, adNumber, adListener);
    }
}
