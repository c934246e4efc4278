/*
 * Closes the interstitial: it tears down the WebView if there is one, dismisses the dialog, and
 * then tells the listener the ad was closed.
 */
package cn.com.ad4.quad.view;

import android.view.View;
import android.webkit.WebView;

final class InterstitialCloseListener implements View.OnClickListener {
    private InterstitialDialog dialog;
    private WebView webView;
    InterstitialCloseListener(InterstitialDialog dialog, WebView webView) {
        this.dialog = dialog;
        this.webView = webView;
    }

    public final void onClick(View view) {
        // The WebView is optional, so the close still works for ads that have no WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        dialog.dismiss();
        dialog.adListener.onAdClosed();
    }
}
