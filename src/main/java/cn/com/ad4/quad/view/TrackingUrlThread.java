/*
 * Sends one deep-link tracking ping off the UI thread. It reads the url at index, fills in the
 * click coordinates held by the DeepLinkOpener, and pings the url with that opener's user agent
 * through AdRequest.pingUrl. DeepLinkOpener starts one such thread per array entry.
 */
package cn.com.ad4.quad.view;

import org.json.JSONArray;
import org.json.JSONException;

import cn.com.ad4.quad.base.AdRequest;

final class TrackingUrlThread extends Thread {

	private DeepLinkOpener parent;
	private JSONArray urls;
	private int index;

	TrackingUrlThread(DeepLinkOpener parent, JSONArray urls, int index) {
		super();
		this.parent = parent;
		this.urls = urls;
		this.index = index;
	}

	@Override
	public final void run() {
		try {
			// A missing or non-string entry raises JSONException, which is caught, so no ping is
			// sent. replaceAll swaps every occurrence, so "x=A_CLK_PNT_DOWN_X" with downX "120"
			// becomes "x=120".
			String trackingUrl = urls.getString(index);
			trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_DOWN_X",
					parent.downX);
			trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_DOWN_Y",
					parent.downY);
			trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_UP_X", parent.upX);
			trackingUrl = trackingUrl.replaceAll("A_CLK_PNT_UP_Y", parent.upY);
			// 发送追踪url请求
			AdRequest.pingUrl(trackingUrl, parent.userAgent);
		} catch (JSONException e) {
		}
	}
}
