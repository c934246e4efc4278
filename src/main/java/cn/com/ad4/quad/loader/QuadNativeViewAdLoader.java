/*
 * Holds the settings for a native feed ad: test mode, token, app and placement ids, and
 * coordinates. loadAds creates a QuadNativeViewAd on the stored activity and passes those settings
 * and the listener to its onCreate. Each call asks for a single ad, and results reach the caller
 * only through the listener.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;
import cn.com.ad4.quad.view.QuadNativeViewAd;

/**
 * 信息流
 */
public class QuadNativeViewAdLoader {
    private Boolean testMode = false;
    private String token = "";
    private String appKey = "";
    private String placementId = "";
    private float latitude = 0;
    private float longitude = 0;
    private Activity activity;
    private QuadNativeViewAdLoadListener adListener;
    private String gdtId;

    public QuadNativeViewAdLoader(
            Activity context,
            Boolean testmode,
            String token100,
            String gdt_id,
            String appkey,
            String placementId,
            float lat,
            float lon,
            int adNumber,
            QuadNativeViewAdLoadListener listener) {
        activity = context;
        testMode = testmode;
        token = token100;
        appKey = appkey;
        this.placementId = placementId;
        latitude = lat;
        longitude = lon;
        adListener = listener;
        gdtId = gdt_id;
    }

    /**
     * A new view ad is built on every call and the loader keeps no reference to it, so repeated
     * calls start independent loads.
     */
    public void loadAds() {
        QuadNativeViewAd nativeViewAd = new QuadNativeViewAd(activity);
        nativeViewAd.onCreate(
                testMode,
                token,
                gdtId,
                appKey,
                placementId,
                latitude,
                longitude,
                1,
                adListener);
    }
}
