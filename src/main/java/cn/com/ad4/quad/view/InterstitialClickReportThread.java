/*
 * Sends one click report for an interstitial on a worker thread. It takes the URL at the given
 * index, substitutes the four coordinate placeholders in order, and pings the result with the
 * dialog's user agent.
 */
package cn.com.ad4.quad.view;

import org.json.JSONArray;
import org.json.JSONException;

import cn.com.ad4.quad.base.AdRequest;

final class InterstitialClickReportThread extends Thread {
    private JSONArray clickUrls;
    private int index;
    private String downX,downY,upX,upY;
    private InterstitialDialog dialog;
    InterstitialClickReportThread(InterstitialDialog dialog,JSONArray clickUrls, int index,String downX,String downY,String upX,String upY) {
        super();
        this.dialog = dialog;
        this.clickUrls = clickUrls;
        this.index = index;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    public final void run() {
        try {
            // getString throws when the entry at the index is missing or null; the catch below
            // then drops this single report.
            String rawUrl = clickUrls.getString(index);
            String withDownX = rawUrl.replaceAll("A_CLK_PNT_DOWN_X", downX);
            String withDownY = withDownX.replaceAll("A_CLK_PNT_DOWN_Y", downY);
            String withUpX = withDownY.replaceAll("A_CLK_PNT_UP_X", upX);
            // Example: "c?x=A_CLK_PNT_DOWN_X" with downX "120" becomes "c?x=120".
            String url = withUpX.replaceAll("A_CLK_PNT_UP_Y", upY);
            AdRequest.pingUrl(url, dialog.userAgent);
        } catch (JSONException e) {
        }
    }
}
