/*
 * Thread that pings one show_report url, picked by index from the shared array, with the banner's
 * user agent; a JSONException from the lookup is ignored.
 */
package cn.com.ad4.quad.view;

import org.json.JSONArray;
import org.json.JSONException;

import cn.com.ad4.quad.base.AdRequest;

final class ShowReportThread extends Thread {
    private QuadBannerAd owner;
    private JSONArray reports;
    private int index;
    ShowReportThread(QuadBannerAd owner, JSONArray reports, int index) {
        this.owner = owner;
        this.reports = reports ;
        this.index = index ;
    }
    @Override
    public void run() {
        try {
            AdRequest.pingUrl(reports.get(index).toString(), owner.userAgent);
        } catch (JSONException e) {
        }
    }

}
