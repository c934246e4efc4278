/*
 * Splash callbacks: the ad is ready, shown, clicked or dismissed, or it failed with a code and
 * message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadSplashAd;

public interface QuadSplashAdLoadListener {
    void onAdReady(QuadSplashAd ad);

    void onAdShowed();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(int errcode, String msg);
}
