/*
 * Interstitial callbacks: the ad is ready, shown, clicked or closed, or it failed with a code and
 * message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadInterstitialAd;

public interface QuadInterstitialAdLoadListener {
    void onAdReady(QuadInterstitialAd ad);

    void onAdShowed();

    void onAdClick();

    void onAdClosed();

    void onAdFailed(int errcode, String msg);
}
