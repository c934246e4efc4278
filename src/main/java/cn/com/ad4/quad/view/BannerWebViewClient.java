/*
 * Web view client for the banner that takes over each http or https navigation from the ad page.
 * It turns that navigation into an in-app browser open or a download, depending on the banner's
 * action type. When the page finishes loading, it fades the web view from half to full opacity,
 * and BannerFadeInListener shows the banner as the fade begins.
 */
package cn.com.ad4.quad.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.listener.AdListener;

final class BannerWebViewClient extends WebViewClient {
        final QuadBannerAd banner;
       private  WebView web;
        BannerWebViewClient(QuadBannerAd banner,WebView web){
            this.banner = banner;
            this.web = web ;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false ;
            // Other schemes fall through with handled false, so the web view loads them itself.
            if (url.startsWith("http://")||url.startsWith("https://")){
                handled = true;
                view.stopLoading();

                // Type 0, or type 1 without storage-write permission, opens the link in AdBrowser
                // with no deeplink and zero coordinates. Type 1 with permission downloads instead.
                // Any other type only stops loading.
                if ( banner.actionType == 0 || ( banner.actionType == 1 && ContextCompat.checkSelfPermission(banner.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) ) {

                    new AdBrowser().openAd(banner.activity, banner.userAgent, null, url, banner.adInfo.optJSONArray("deeplink_report"), "0", "0", "0", "0", new AdListener() {

                        @Override
                        public void onBrowserResult(Boolean success) {

                        }

                        @Override
                        public void onDeeplinkResult(Boolean success) {

                        }
                    });
                } else if ( banner.actionType == 1 ) {
                    AdRequest.startDownload(banner.activity, banner.adInfo, banner.userAgent, "", "");
                }


            }
            return handled;
        }
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(web, View.ALPHA, 0.5f, 1f);
            alpha.setDuration(500);
            alpha.addListener(new BannerFadeInListener(this));
            alpha.start();
        }
    }
