package cn.com.ad4.quad.view;

import android.view.View;
import android.webkit.WebView;

final class InterstitialDialog$2 implements View.OnClickListener {
    private InterstitialDialog dialog;
    private WebView webView;
    InterstitialDialog$2(InterstitialDialog interstitialdialog, WebView webview) {
        dialog = interstitialdialog;
        webView=webview;
    }

    public final void onClick(View view) {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        dialog.dismiss();
        dialog.adListener.onAdClosed();
    }
}
