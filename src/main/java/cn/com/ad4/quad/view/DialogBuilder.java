/*
 * Builds and shows the full-screen in-app browser dialog on the UI thread. A toolbar with back,
 * title and refresh buttons sits above a WebView that loads the given url. The new dialog and
 * WebView are stored on the AdBrowser, and BrowserDialog.onBackPressed and BlankPageRunnable later
 * read them to go back or close. The browser's flags for zoom, cookie clearing, wide viewport and
 * colors must be set before run executes, as DeepLinkOpener does. Links with schemes other than
 * http and https are handed to other activities instead of loading in the view.
 */
package cn.com.ad4.quad.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

final class DialogBuilder implements Runnable {

	final AdBrowser browser;
	private String url;

	DialogBuilder(AdBrowser browser, String url) {
		this.browser = browser;
		this.url = url;
	}

	/**
	 * Converts dp to pixels with the activity's display metrics and truncates the result. For
	 * example, 44 dp at density 1.5 gives 66 px, and 0 dp stays 0.
	 */
	private int dpToPx(int dp) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, browser.activity.getResources().getDisplayMetrics());
		return (px);
	}

	@Override
	public final void run() {

		// if dialog already open, close it.
		if (browser.dialog != null) {
			// An earlier dialog is dismissed before the field is overwritten, so only the newest
			// browser stays on screen.
			browser.dialog.dismiss();
		}

		// BrowserDialog's constructor ignores this theme argument and always passes
		// Theme_NoTitleBar.
		browser.dialog = browser.new BrowserDialog(browser.activity,
				android.R.style.Theme_NoTitleBar);

		// get the dialog window and use the dialog animation.
		browser.dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// This must be called before setContentView, which happens at the end of run; Android
		// rejects window features requested after content is added.
		browser.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		browser.dialog.setCancelable(AdBrowser.ALWAYS_TRUE);
		// onBackPressed needs owner to reach the WebView and the back-navigation flag. Without it,
		// back only dismisses the dialog.
		browser.dialog.owner = browser;

		// create a new layout for the body, without margins.
		LinearLayout body = new LinearLayout(browser.activity);
		body.setOrientation(LinearLayout.VERTICAL);

		// create a toolbar for the navigation buttons.
		RelativeLayout toolbar = new RelativeLayout(browser.activity);
		toolbar.setBackgroundColor(browser.toolbarColor);

		// apply toolbar default params.
		toolbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				dpToPx(44)));
		toolbar.setPadding(dpToPx(10), dpToPx(2), dpToPx(2), dpToPx(2));
		toolbar.setHorizontalGravity(Gravity.LEFT);
		toolbar.setVerticalGravity(Gravity.BOTTOM);	

		// create a grouping container at left for back/forward buttons.
		RelativeLayout groupImageButton = new RelativeLayout(browser.activity);
		LayoutParams groupImageButtonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		groupImageButton.setLayoutParams(groupImageButtonLayout);
		groupImageButton.setVerticalGravity(Gravity.BOTTOM);
		// The RelativeLayout rules below use these ids: the title is placed RIGHT_OF id 2, the
		// back button, so the ids must stay in step.
		groupImageButton.setId(1);

		Button backButton = new Button(browser.activity);
		// This width is 40 raw pixels, not passed through dpToPx like the toolbar sizes.
		LayoutParams backButtonLayout = new LayoutParams(40,
				LayoutParams.WRAP_CONTENT);
		backButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backButtonLayout);

		backButton.setContentDescription("Back Button");
		backButton.setId(2);
		// setBackground exists from API 16. Older releases clear the background with
		// setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			backButton.setBackground(null);
		} else {
			backButton.setBackgroundDrawable(null);
		}
		backButton.setPadding(0, 0, 0, 0);
		backButton.setText("＜");
		backButton.setTextSize(24);
		backButton.setTextColor(browser.textColor);
		// Tapping this button closes the whole browser through BlankPageRunnable rather than going
		// back in history. The listener is attached only on API 16 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					browser.activity.runOnUiThread(new BlankPageRunnable(
							browser));
				}
			});
		}

		Button titleButton = new Button(browser.activity);
		LayoutParams titleButtonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		titleButtonLayout.addRule(RelativeLayout.RIGHT_OF, 2);
		titleButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);

		titleButton.setLayoutParams(titleButtonLayout);
		titleButton.setContentDescription("Forward Button");
		titleButton.setId(3);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			titleButton.setBackground(null);
		} else {
			titleButton.setBackgroundDrawable(null);
		}
		titleButton.setPadding(10, 0, 0, 0);
		titleButton.setTextSize(15);
		// Keeps long page titles to one line of about 12 ems, with an ellipsis at the end.
		titleButton.setMaxEms(12);
		titleButton.setMaxLines(1);
		titleButton.setEllipsize(TextUtils.TruncateAt.END);
		titleButton.setTextColor(browser.textColor);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			titleButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
				}
			});
		}
		Button refreshButton = new Button(browser.activity);
		LayoutParams refreshButtonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		refreshButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		refreshButton.setLayoutParams(refreshButtonLayout);
		refreshButton.setContentDescription("Close Button");
		refreshButton.setId(5);
		refreshButton.setText("刷新");
		refreshButton.setTextSize(12);
		refreshButton.setTextColor(browser.textColor);
		refreshButton.setPadding(0, dpToPx(0), 0, dpToPx(0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			refreshButton.setBackground(null);
		} else {
			refreshButton.setBackgroundDrawable(null);
		}
		backButton.setPadding(0, dpToPx(0), 0, dpToPx(0));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					// browser.webView is read at click time, so the reload acts on the view
					// created below for this dialog.
					browser.webView.reload();
				}
			});
		}

		// A new WebView is made on each run and stored on the browser, so later back and close
		// actions act on the newest one.
		browser.webView = new WebView(browser.activity);

		@SuppressLint("SetJavaScriptEnabled")
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {// 网页标题
				super.onReceivedTitle(view, title);
				// 设置标题
				titleButton.setText(title);
			}
		};

		browser.webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		browser.webView.setId(6);
		browser.webView.setWebChromeClient(chromeClient);		

		// let the device handle urls other than https or http
		// like tel, geo, market or mailto.
		browser.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning false lets the WebView load the url itself; true means it was handled
				// elsewhere. A tel: url opens the dialer. geo, mailto, market and intent urls open
				// with ACTION_VIEW. If no activity is found, for example a mailto link with no
				// mail app, the exception is caught, the flag stays false and the WebView tries
				// the url itself.
				Boolean openWithCorrespondingApp = false;

				if (url.startsWith("http://") || url.startsWith("https://")) {
					return (false);
				} else if (url.startsWith("tel:")) {
					// support tel url scheme
					try {
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse(url));
						browser.activity.startActivity(i);
						openWithCorrespondingApp = true;
					} catch (ActivityNotFoundException e) {
					}
				} else if (url.startsWith("geo:") || url.startsWith("mailto:")
						|| url.startsWith("market:")
						|| url.startsWith("intent:")) {
					// support geo, mailto, market and intent url scheme
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						browser.activity.startActivity(i);
						openWithCorrespondingApp = true;
					} catch (ActivityNotFoundException e) {
					}
				} else {
					// open the click url in the device browser.
					browser.openInBrowser(url);
					openWithCorrespondingApp = true;
				}
				return (openWithCorrespondingApp);
			}
		});

		@SuppressLint("SetJavaScriptEnabled")

		// apply the browser settings.
		WebSettings settings = browser.webView.getSettings();
		settings.setJavaScriptEnabled(AdBrowser.ALWAYS_TRUE);
		//支持js打开新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(AdBrowser.ALWAYS_TRUE);
		// enable built-in zoom controls if configured.
		settings.setBuiltInZoomControls(browser.builtInZoomEnabled);
		settings.setPluginState(WebSettings.PluginState.ON);
		// setMediaPlaybackRequiresUserGesture exists from API 17, so media may start without a tap
		// only on those releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);

		}
		settings.setDatabaseEnabled(false);
		settings.setDomStorageEnabled(AdBrowser.ALWAYS_TRUE);
		// clearAllCookies takes precedence, and session cookies are cleared only when it is off.
		// CookieManager is process-wide, so this affects every WebView in the app. DeepLinkOpener
		// sets both flags, so all cookies are removed.
		if (browser.clearAllCookies) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} else if (browser.clearSessionCookies) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
		}


		// The WebView does not save downloads itself. The download url is handed to whatever
		// activity handles ACTION_VIEW for it.
		browser.webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				browser.activity.startActivity(intent);

			}
		});

		browser.webView.loadUrl(url);
		browser.webView.setId(6);

		browser.webView.getSettings().setLoadWithOverviewMode(
				AdBrowser.ALWAYS_TRUE);
		// Wide viewport, together with overview mode, lets a page laid out wider than the screen
		// appear zoomed out to fit the screen width.
		browser.webView.getSettings().setUseWideViewPort(
				browser.useWideViewPort);
		browser.webView.requestFocus();
		browser.webView.requestFocusFromTouch();

		// wire all up.
		groupImageButton.addView(backButton);
		groupImageButton.addView(titleButton);
		toolbar.addView(groupImageButton);
		toolbar.addView(refreshButton);
		body.addView(toolbar);
		body.addView(browser.webView);
	

		// The dialog's current window attributes are copied and widened to match parent. They are
		// applied after show() so that the dialog fills the screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.copyFrom(browser.dialog.getWindow().getAttributes());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		// inflate and present.
		browser.dialog.setContentView(body);
		browser.dialog.show();

		browser.dialog.getWindow().setAttributes(params);

		// hide the dialog when requested.
		if (browser.hideAfterShow()) {
			browser.dialog.hide();
		}
	}

}
