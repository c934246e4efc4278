package cn.com.ad4.quad.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONArray;

import cn.com.ad4.quad.listener.AdListener;

/**
 * allow user to open the ad click url in the app's embedded browser view.
 * 
 */

public final class AdBrowser {

	static final Boolean ALWAYS_TRUE = true;

	/** current activity. */
	Activity activity;

	/** browser custom action bar color. */
	int toolbarColor = 0xFF3380CB;

	/** browser custom text color. */
	int textColor = 0xFFFFFFFF;

	/** enable browser built-in zoom controls. */
	boolean builtInZoomEnabled = true;

	boolean pendingLoad = false;

	/** to indicate that clear all cookie. */
	boolean clearAllCookies = false;

	/** to indicate that clear session cookie. */
	boolean clearSessionCookies = false;

	/** to indicate should to allow back key navigation. */
	boolean backNavigationEnabled = true;

	boolean forceReload = false;

	/** to indicate user to use a large or small viewport. */
	boolean useWideViewPort = true;

	/** listener for web browser ad click event */
	AdListener listener;

	BrowserDialog dialog;
	WebView webView;

	/**
	 * deep link status logic.
	 * 
	 * @param activity
	 *            Current running activity.
	 */
	public final void openAd(Activity activity, String ua, String deepLink,
			String url, JSONArray deeplinkReport, String downX,
			String downY, String upX, String upY, AdListener listener) {
		this.activity = activity;
		this.listener = listener;
		activity.runOnUiThread(new DeepLinkOpener(this, deepLink, url,
				activity, deeplinkReport, downX, downY, upX, upY, ua,
				listener));
	}

	/** whether the browser dialog is hidden right after it is shown. */
	final boolean hideAfterShow() {
		return false;
	}

	/**
	 * create a new dialog to show the browser.
	 */
	final class BrowserDialog extends Dialog {

		/** the browser this dialog belongs to. */
		AdBrowser owner = null;

		public BrowserDialog(Context context, int theme) {
			super(context, android.R.style.Theme_NoTitleBar);
		}

		@Override
		public final void onBackPressed() {

			// without an owning browser, just close
			if (owner == null) {
				dismiss();
			} else {

				// go back in the web history if possible,
				// otherwise close the browser.
				if (owner.backNavigationEnabled && owner.webView.canGoBack()) {
					if (owner.webView.canGoBack()) {
						owner.webView.goBack();
					}
				} else {
					owner.activity.runOnUiThread(new BlankPageRunnable(owner));
				}
			}
		}
	}

	/** open the click url in android built-in browser. */
	final String openInBrowser(String url) {

		String exceptionMessage = "";

		// try launch browser from intent.
		try {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			Uri u = Uri.parse(url);
			i.setData(u);
			i.putExtra("com.android.browser.application_id",
					activity.getPackageName());
			activity.startActivity(i);
		} catch (RuntimeException e) {
			exceptionMessage = e.toString();
		}
		return (exceptionMessage);
	}

}
