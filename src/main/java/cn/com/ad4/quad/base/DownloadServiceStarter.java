/*
 * Resolves a file name for an ad's app download and hands the download to a background service,
 * using the shared Intent that QUAD.initSdk stores in AdLoaderFactory. The ad JSON, download URL,
 * user agent and click id go into that Intent as extras before the service is started. If any step
 * throws, the download URL is opened in a browser instead.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

final class DownloadServiceStarter implements Runnable {
    private JSONObject adData;
    /**
     * Single-slot array shared with the caller, so the name written to slot 0 in run is visible to
     * it afterwards.
     */
    private String[] packageHolder;
    private String downloadUrl;
    private String userAgent;
    private String clickId;
    private Activity activity;

    DownloadServiceStarter(JSONObject adData, String[] packageHolder, String downloadUrl, String userAgent, String clickId, Activity activity) {
        this.adData = adData;
        this.packageHolder = packageHolder;
        this.downloadUrl = downloadUrl;
        this.userAgent = userAgent;
        this.clickId = clickId;
        this.activity = activity;
    }

    public final void run() {
        try {
            // optString yields "" when package_name is absent, so a missing or empty name falls
            // back to a name derived from the download URL.
            if (adData.optString("package_name").equals("")) {
                packageHolder[0] = AdRequest.getDownloadFileName(downloadUrl);
            } else {
                packageHolder[0] = adData.optString("package_name");
            }
            // The same static Intent is reused on every run, so putExtra overwrites the extras
            // left by any earlier download.
            Intent updateService = AdLoaderFactory.intent;
            updateService.putExtra("ua", userAgent);
            updateService.putExtra("ad0", adData.toString());
            updateService.putExtra("clickid", clickId);
            updateService.putExtra("downloadurl", downloadUrl);
            // Keeps only the text after the last '/': "files/app.apk" gives "app.apk", and a value
            // with no '/' is kept whole because lastIndexOf returns -1.
            updateService.putExtra("name", packageHolder[0].substring(packageHolder[0].lastIndexOf("/") + 1));
            activity.startService(updateService);
        } catch (Exception e) {
            AdRequest.openInBrowser(activity, downloadUrl);
        }
    }
}
