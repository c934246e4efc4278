/*
 * Turns touches on the interstitial into a click. ACTION_DOWN stores the press point on the
 * dialog. ACTION_UP sends the click reports once per dialog, acts on action_type for ads that are
 * not HTML (browser or deep link, direct download, or a download link fetched on a worker thread
 * and throttled by clickEnabled), and calls onAdClick. The dialog's fields hold the coordinates
 * and flags that these steps share.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ad4.quad.base.AdRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Timer;

final class InterstitialTouchListener implements View.OnTouchListener {
    private InterstitialDialog dialog;

    InterstitialTouchListener(InterstitialDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Coordinates are truncated to whole pixels, because they go into URLs as integers.
        if (action == MotionEvent.ACTION_DOWN) {
            dialog.touchDownX = (int) event.getX();
            dialog.touchDownY = (int) event.getY();
        }
        if (action == MotionEvent.ACTION_UP) {

            dialog.touchUpX = (int) event.getX();
            dialog.touchUpY = (int) event.getY();
            // Only a release strictly inside the view counts as a click; a release at x 0 or y 0
            // is ignored. Example: a press at (120, 340) and a release at (122, 338) sends "120",
            // "340", "122", "338".
            if (dialog.touchUpX > 0 && dialog.touchUpY > 0) {
                Activity activity = dialog.activity;
                String downX = String.valueOf(dialog.touchDownX);
                String downY = String.valueOf(dialog.touchDownY);
                String upX = String.valueOf(dialog.touchUpX);
                String upY = String.valueOf(dialog.touchUpY);
                try {
                    // clickReported makes each URL report only on the first click, while the later
                    // steps still run on every click.
                    if (!dialog.clickReported.booleanValue()) {
                        final JSONArray clickUrls = dialog.adData.optJSONArray("click_report");
                        if (clickUrls != null && clickUrls.length() > 0) {
                            for (int index = 0; index < clickUrls.length(); index++) {
                                // Each report URL gets its own thread, so one slow URL does not
                                // hold up the others.
                                new InterstitialClickReportThread(dialog, clickUrls, index, downX, downY, upX, upY).start();
                            }
                        }
                        dialog.clickReported = true;
                    }
                    // HTML ads skip this step; only the reports and onAdClick run for them.
                    if (!dialog.isHtmlAd.booleanValue()) {
                        if (dialog.actionType == 0) {
                            // getString throws when landing_url is missing. The catch below skips
                            // the rest of the action, but onAdClick still fires.
                            new AdBrowser().openAd(activity, dialog.userAgent, dialog.adData.optString("deeplink_url"), dialog.adData.getString("landing_url"), dialog.adData.optJSONArray("deeplink_report"), downX, downY, upX, upY, new OpenAdCallback() {
                                public final void result(Object obj, String s) {
                                }
                            });
                        } else
                        if (dialog.actionType == 1) {
                            // Without req_download_url, the landing URL with the coordinates
                            // filled in is downloaded directly, and it is not throttled.
                            if (dialog.adData.optString("req_download_url").equals("")) {
                                String withDownX = dialog.adData.optString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", downX);
                                String withDownY = withDownX.replaceAll("A_CLK_PNT_DOWN_Y", downY);
                                String withUpX = withDownY.replaceAll("A_CLK_PNT_UP_X", upX);
                                String landingUrl = withUpX.replaceAll("A_CLK_PNT_UP_Y", upY);
                                AdRequest.startDownload(activity, dialog.adData, dialog.userAgent, landingUrl, "");
                            } else if (dialog.clickEnabled.booleanValue()) {
                                new InterstitialDownloadThread(dialog, downX, downY, upX, upY, activity).start();
                                // blocks repeated download requests for one second
                                dialog.clickEnabled = false;
                                Timer timer = new Timer();
                                timer.schedule(new InterstitialClickResetTask(dialog, timer), 1000L);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs after every qualifying release, whether or not the action above succeeded.
                if (dialog.adListener != null) {
                    dialog.adListener.onAdClick();
                }
                // Clearing the release point means a stale position cannot pass the check above on
                // a later event.
                dialog.touchUpX = 0;
                dialog.touchUpY = 0;
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles its own touches.
        return false;
    }
}
