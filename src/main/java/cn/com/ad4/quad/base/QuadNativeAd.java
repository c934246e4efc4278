/*
 * Wraps one ad object from the server's answer so the app can draw it and report on it. onAdShowed
 * pings every show_report URL once. onAdClick pings every click_report URL once, with the touch
 * coordinates filled in, and then acts on action_type. Each ping runs on its own thread, and the
 * two boolean flags keep repeated calls from reporting twice.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.quad.listener.AdListener;
import cn.com.ad4.quad.view.AdBrowser;

/** one ad of the ad server's answer, shown by the app itself */
public class QuadNativeAd {
    private JSONObject adData;
    private String userAgent;
    private boolean showReported = false;
    /**
     * Set only after the click pings have started; it stays set for the life of this object.
     */
    private boolean clickReported = false;

    public QuadNativeAd(JSONObject ad, String ua) {
        adData = ad;
        userAgent = ua;
    }

    public JSONObject getContent() {
        return adData;
    }

    /** reports the show once */
    public void onAdShowed(View view) throws JSONException {
        // show_report is required: getJSONArray throws when it is missing, and showReported then
        // stays false, so a later call tries again.
        if (!showReported) {
            ping(adData.getJSONArray("show_report"), null, null, null, null);
            showReported = true;
        }
    }

    /** reports the click once, then opens the landing page, deep link or download */
    public void onAdClick(final Activity activity, View view, final String downX, final String downY, final String upX, final String upY) {
        if (!clickReported) {
            ping(adData.optJSONArray("click_report"), downX, downY, upX, upY);
            clickReported = true;
        }
        // action_type 0 opens the deep link or landing page, and 1 starts a download; any other
        // value, or a missing one (read as 0 by optInt), leads to the browser branch only when it
        // is 0, otherwise only the click report runs.
        int actionType = adData.optInt("action_type");
        if (actionType == 0) {
            new AdBrowser().openAd(activity, userAgent, adData.optString("deeplink_url"), adData.optString("landing_url"),
                    adData.optJSONArray("deeplink_report"), downX, downY, upX, upY, new AdListener() {
                        @Override
                        public void onBrowserResult(Boolean success) {
                        }

                        @Override
                        public void onDeeplinkResult(Boolean success) {
                        }
                    });
        } else if (actionType == 1) {
            final String reqUrl = adData.optString("req_download_url");
            // With no req_download_url, the landing_url with the coordinates filled in becomes the
            // download link, and there is no click id.
            if (reqUrl.equals("")) {
                AdRequest.startDownload(activity, adData, userAgent, fill(adData.optString("landing_url"), downX, downY, upX, upY), "");
            } else {
                // The download URL needs a network fetch first, so that fetch runs on a worker
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The answer must contain a "data" object. If the fetch fails,
                            // fetchUrlContent returns "", the JSON parse throws, and the click
                            // starts no download.
                            JSONObject data = new JSONObject(AdRequest.fetchUrlContent(fill(reqUrl, downX, downY, upX, upY), userAgent)).getJSONObject("data");
                            AdRequest.startDownload(activity, adData, userAgent, data.optString("dstlink"), data.optString("clickid"));
                        } catch (JSONException e) {
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Substitutes the four coordinate placeholders. Example:
     * "t?dx=A_CLK_PNT_DOWN_X&uy=A_CLK_PNT_UP_Y" with downX "12" and upY "40" becomes
     * "t?dx=12&uy=40". replaceAll treats its replacement as a regex replacement, so the values are
     * expected to be plain digits.
     */
    private static String fill(String url, String downX, String downY, String upX, String upY) {
        return url.replaceAll("A_CLK_PNT_DOWN_X", downX).replaceAll("A_CLK_PNT_DOWN_Y", downY)
                .replaceAll("A_CLK_PNT_UP_X", upX).replaceAll("A_CLK_PNT_UP_Y", upY);
    }

    private void ping(JSONArray urls, String downX, String downY, String upX, String upY) {
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // A null downX marks a report without coordinates, such as the show report, and sends
            // the URL unchanged.
            final String url = downX == null ? urls.optString(i) : fill(urls.optString(i), downX, downY, upX, upY);
            new Thread() {
                @Override
                public void run() {
                    AdRequest.pingUrl(url, userAgent);
                }
            }.start();
        }
    }
}
