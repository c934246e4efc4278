/*
 * Banner callbacks: the ad is ready, shown or clicked, or it failed with a code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadBannerAd;

public interface QuadBannerAdLoadListener {
    void onAdReady(QuadBannerAd ad);

    void onAdShowed();

    void onAdClick();

    void onAdFailed(int errcode, String msg);
}
