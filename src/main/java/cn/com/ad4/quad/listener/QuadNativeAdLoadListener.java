/*
 * Receives one loaded native ad, or a failure code and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeAd;

public interface QuadNativeAdLoadListener {
    void onAdLoadSuccess(QuadNativeAd ad);

    void onAdLoadFailed(int errcode, String msg);
}
