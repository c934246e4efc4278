/*
 * An in-feed variant of the banner that loads, shows and reports through QuadBannerAd and only
 * changes its layout when the ad is ready. It wraps the app's listener in a banner listener, which
 * sizes the view to the full width and then forwards each callback unchanged.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;

/**
 * 信息流：和横幅一样请求、展示、上报，宽度占满，高度按广告的宽高比
 */
public class QuadNativeViewAd extends QuadBannerAd {

    public QuadNativeViewAd(Activity context) {
        super(context);
    }

    public void onCreate(Boolean isTest, String token100, String gdt_id, String appkey, String placementId, float lat, float lon, int adNumber, final QuadNativeViewAdLoadListener listener) {
        super.onCreate(isTest, token100, gdt_id, appkey, placementId, lat, lon, adNumber, new QuadBannerAdLoadListener() {
            @Override
            public void onAdReady(QuadBannerAd ad) {
                // height = screen width × getH() / getW() in integer math. Example: 1080 × 100 /
                // 640 = 168. When getW() is 0 or less, WRAP_CONTENT is used and there is no
                // division.
                int height = getW() > 0 ? AdRequest.getScreenWidth(activity) * getH() / getW() : LayoutParams.WRAP_CONTENT;
                setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                // Layout params are set before the app is told, so the view is already sized when
                // the app adds it.
                listener.onAdReady(QuadNativeViewAd.this);
            }

            @Override
            public void onAdShowed() {
                listener.onAdShowed();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdFailed(int errcode, String msg) {
                listener.onAdFailed(errcode, msg);
            }
        });
    }
}
