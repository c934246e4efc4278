/*
 * Holds SDK-wide settings in static fields and builds ad loaders from them. Each loader receives
 * the field values as they are at that call and a fixed ad count of 1, so later changes to these
 * fields do not reach a loader that already exists.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;

/** the settings QUAD.initSdk stores, and the loaders built from them */
public class AdLoaderFactory {
    /**
     * Only the value 1 counts as initialised; getNativeAdLoader checks it, getSplashAdLoader does
     * not.
     */
    public static int initialized = 0;
    public static String token100 = "";
    public static String gdt_id = "";
    public static Context appContext;
    public static String appKey = "";
    public static Boolean testMode = false;
    /**
     * Latitude and longitude both start at -1 until something sets them.
     */
    public static float latitude = -1;
    public static float longitude = -1;
    public static Intent intent;

    /** null until the SDK is initialised */
    public static QuadNativeAdLoader getNativeAdLoader(Activity activity, String pid, QuadNativeAdLoadListener listener) {
        if (initialized != 1) {
            return null;
        }
        return new QuadNativeAdLoader(activity, testMode, token100, gdt_id, appKey, pid, latitude, longitude, 1, listener);
    }

    /**
     * Unlike getNativeAdLoader, this builds a loader whatever the value of initialized.
     */
    public static QuadSplashAdLoader getSplashAdLoader(Activity activity, String pid, QuadSplashAdLoadListener listener) {
        return new QuadSplashAdLoader(activity, testMode, token100, gdt_id, appKey, pid, latitude, longitude, 1, listener);
    }
}
