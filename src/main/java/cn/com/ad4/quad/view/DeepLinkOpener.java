package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.json.JSONArray;

import cn.com.ad4.quad.listener.AdListener;

final class DeepLinkOpener implements Runnable {

	private AdBrowser browser;

	private String deepLink;
	private String url;
	private Activity activity;
	private JSONArray deeplinkReport;
	final String downX;
	final String downY;
	final String upX;
	final String upY;
	final String userAgent;
	private AdListener listener;

	DeepLinkOpener(AdBrowser browser, String deepLink, String url,
			Activity activity, JSONArray deeplinkReport, String downX,
			String downY, String upX, String upY, String userAgent,
			AdListener listener) {
		this.browser = browser;
		this.deepLink = deepLink;
		this.url = url;
		this.activity = activity;
		this.deeplinkReport = deeplinkReport;
		this.downX = downX;
		this.downY = downY;
		this.upX = upX;
		this.upY = upY;
		this.userAgent = userAgent;
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (deepLink == null) {

			// standard click url -- open the app's web browser.
			browser.builtInZoomEnabled = true;
			browser.pendingLoad = false;
			browser.forceReload = false;

			browser.builtInZoomEnabled = false;
			browser.pendingLoad = false;
			browser.backNavigationEnabled = AdBrowser.ALWAYS_TRUE;
			browser.forceReload = false;

			browser.clearAllCookies = true;
			browser.clearSessionCookies = true;
			browser.useWideViewPort = true;
			browser.activity.runOnUiThread(new DialogBuilder(browser, url));
		} else {

			// if deep link not null, firstly try to start it.
			// because if u don't know is the deep is perfect,
			// it will throw activity not found exception and
			// crash the app.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(deepLink));
			PackageManager pm = activity.getApplicationContext()
					.getPackageManager();
			List<ResolveInfo> handlers = pm.queryIntentActivities(i, 0);

			// an activity to handle it, go for it.
			if (handlers.size() > 0) {

				// tracking url
				if (deeplinkReport != null && deeplinkReport.length() > 0) {
					for (int indexReport = 0; indexReport < deeplinkReport
							.length(); indexReport++) {
						new TrackingUrlThread(this, deeplinkReport,
								indexReport).start();
					}
				}

				listener.onDeepLinkOpened(true);
				activity.startActivity(i);
			} else {
				// no activity can handle the deep link, open the standard url
				// in the app's browser.
				browser.builtInZoomEnabled = true;
				browser.pendingLoad = false;
				browser.forceReload = false;

				browser.builtInZoomEnabled = false;
				browser.pendingLoad = false;
				browser.backNavigationEnabled = AdBrowser.ALWAYS_TRUE;
				browser.forceReload = false;

				browser.clearAllCookies = true;
				browser.clearSessionCookies = true;
				browser.useWideViewPort = true;
				browser.activity.runOnUiThread(new DialogBuilder(browser, url));
			}
		}
	}
}
