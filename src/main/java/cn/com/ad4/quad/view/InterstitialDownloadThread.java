/*
 * Resolves the real download link for an interstitial click on a worker thread and then starts the
 * download. It fills the coordinates into req_download_url, fetches that URL, and, when the answer
 * contains a "data" object, passes its dstlink and clickid to AdRequest.startDownload. That call
 * is made from a Handler on a short-lived looper that this thread creates and quits.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.quad.base.AdRequest;

final class InterstitialDownloadThread extends Thread {

    final InterstitialDialog dialog;
    final Activity activity;
    private String downX;
    private String downY;
    private String upX;
    private String upY;

    InterstitialDownloadThread(InterstitialDialog dialog, String downX, String downY, String upX, String upY, Activity activity) {
        this.dialog = dialog;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
        this.activity = activity;
    }

    public final void run() {
        // A missing req_download_url gives "", which makes the fetch fail; the thread then ends
        // without doing anything.
        String url = dialog.adData.optString("req_download_url");
        String withDownX = url.replaceAll("A_CLK_PNT_DOWN_X", downX);
        String withDownY = withDownX.replaceAll("A_CLK_PNT_DOWN_Y", downY);
        String withUpX = withDownY.replaceAll("A_CLK_PNT_UP_X", upX);
        String requestUrl = withUpX.replaceAll("A_CLK_PNT_UP_Y", upY);
        // fetchUrlContent returns "" on any failure, and parsing "" throws, which leaves
        // jsonObject null.
        String json = AdRequest.fetchUrlContent(requestUrl, dialog.userAgent);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONObject finalJson = jsonObject;
        if (finalJson != null && finalJson.optJSONObject("data") != null) {
            // prepare gives this worker thread a Looper so the no-argument Handler below can bind
            // to it; prepare is called once per thread, here once per run.
            Looper.prepare();
            Message message = new Message();
            Handler handler = new Handler() {
                public final void handleMessage(Message message) {
                    super.handleMessage(message);
                    AdRequest.startDownload(activity, dialog.adData, dialog.userAgent, finalJson.optJSONObject("data").optString("dstlink"), finalJson.optJSONObject("data").optString("clickid"));
                    // Quitting the looper lets loop() return, so run() finishes and the thread
                    // ends instead of blocking forever.
                    getLooper().quit();
                }
            };
            message.what = 1;
            handler.sendMessage(message);
            Looper.loop();
        }
    }
}
