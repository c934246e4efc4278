/*
 * Closes the in-app browser. It tells the listener first, then loads a blank page. When that page
 * finishes, it dismisses the dialog and clears the browser's dialog field. If no WebView exists,
 * nothing happens.
 */
package cn.com.ad4.quad.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BlankPageRunnable implements Runnable {

	final AdBrowser browser;

	BlankPageRunnable(AdBrowser browser) {
		super();
		this.browser = browser;
	}

	@Override
	public final void run() {
		WebView wv = browser.webView;
		if (wv != null) {
			browser.listener.onBrowserClosed(true);
			// This client replaces the one DialogBuilder installed, so that client's url-scheme
			// handling ends for this view.
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public final void onPageFinished(WebView view, String url) {
					if (browser.dialog != null) {
						browser.dialog.dismiss();
						browser.dialog = null;
					}
				}
			});
			wv.loadUrl("about:blank");
		}
	}
}
