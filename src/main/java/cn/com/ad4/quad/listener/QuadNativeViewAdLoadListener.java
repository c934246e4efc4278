/*
 * Native view callbacks: the ad is ready, shown or clicked, or it failed with a code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadNativeViewAd;

public interface QuadNativeViewAdLoadListener {
    void onAdReady(QuadNativeViewAd ad);

    void onAdShowed();

    void onAdClick();

    void onAdFailed(int errcode, String msg);
}
