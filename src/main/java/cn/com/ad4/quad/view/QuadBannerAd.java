/*
 * Banner view that requests an ad, shows it in a web view sized 320 by 50 dp and reports the
 * impression when attached. It turns taps into click reports plus a browser open or a download.
 * onCreate must run first: its callback stores the response and, on code 200, calls SetNative,
 * which builds the views and calls onAdReady. Click and show reporting act only when state is 1.
 * Download clicks go through DownloadRequestThread, throttled by downloadReady and
 * DownloadResetTask.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.listener.AdListener;
import cn.com.ad4.quad.listener.AdRequestListener;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadBannerAd extends RelativeLayout {
    /**
     * 0 before a response, 1 from SetNative on, 2 when the queue's first entry has type 99. Only 1
     * enables clicks and show reports.
     */
    private int state = 0;
    /**
     * True when the ad carries its own html; such ads skip the browser and download step in
     * handleClick.
     */
    private Boolean htmlAd = false;
    /**
     * Guards the click_report pings so they run once per banner.
     */
    private Boolean clickReported = false;
    private QuadBannerAdLoadListener listener = null;
    private JSONObject response = null;
    JSONObject adInfo;
    private JSONArray adQueue ;
    private String adType;
    String userAgent = "";
    private int requestCount;
    /**
     * 0 opens a landing page and 1 downloads; other values do nothing on click.
     */
    int actionType;
    /**
     * Cleared when a download request starts and restored by DownloadResetTask after one second.
     */
    Boolean downloadReady = true;
    private int upX;
    private int upY;
    private int downX;
    private int downY;

    /**
     * Becomes 1 after the show_report pings, so reattaching does not report again.
     */
    private int showReported = 0;

    Activity activity;

    public QuadBannerAd(Activity context) {
        super(context);
        activity = context;
    }
    /**
     * Requests a banner ad.
     * @param appkey              application key
     * @param placementId       position id
     * @param lat                latitude
     * @param lon                longitude
     * @param listener            ad loading listener
     */
    public void onCreate(Boolean isTest,final String token100,final String gdt_id,final String appkey,final String placementId ,final float lat,final float lon,final int adNumber,final QuadBannerAdLoadListener listener) {
        // Stored first because every later result, including those from SetNative and
        // onAttachedToWindow, is reported through it.
        this.listener = listener;
        userAgent = AdRequest.getUserAgent(activity);
        AdRequest ad = new AdRequest(activity,isTest,userAgent,appkey,placementId,lat, lon, adNumber, new AdRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                response = json ;
                int code = 0 ;
                requestCount = 0 ;
                // If code is missing, getInt throws before q is read, so code stays 0 and adQueue
                // keeps its earlier value.
                try {
                    code =  response.getInt("code");
                    adQueue = response.optJSONArray("q");
                } catch (JSONException e) {
                }
                // Code 200 builds the ad. Code 0 with a non-empty q records the first entry's
                // type, sets state 2 for type 99, then reports no ad. Anything else also reports
                // no ad.
                if (code == 200) {
                    SetNative();
                } else if ( code == 0 && adQueue != null && adQueue.length() > 0 ) {
                    adType = "" + adQueue.optJSONObject(0).optInt("c");
                    if ( adType.equals("99") ) {
                        state = 2 ;
                    }
                    listener.onAdFailed(204,"暂无广告");
                } else {
                    listener.onAdFailed(204,"暂无广告");
                }
                requestCount = requestCount + 1 ;
            }

            @Override
            public void onError(int code,String message) {

                // Unlike empty replies, errors pass AdRequest's own code and message through.
                listener.onAdFailed(code,message);
            }
        });

        ad.execute();
    };

    /**
     * state becomes 1 before parsing and stays 1 if parsing fails. Each JSONException here comes
     * from the ads or image_url lookups, before any view is added, and is reported as failure 204.
     */
    public void SetNative() {
        state = 1;

        try {
            adInfo = response.getJSONArray("ads").getJSONObject(0);
            actionType = adInfo.optInt("action_type");

            WebView web = new WebView(activity);

            double density = Double.parseDouble(AdRequest.getDensity(activity));
            web.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            WebSettings webSettings = web.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);//支持自适应屏幕
            // 设置JavaScript可用
            webSettings.setJavaScriptEnabled(true);
            // 设置可以访问文件
            webSettings.setAllowFileAccess(true);

            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int densityDpi = displayMetrics.densityDpi;

            // High, extra-high and TV densities use FAR and low uses CLOSE; medium and any other
            // bucket use MEDIUM.
            if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else if(densityDpi == DisplayMetrics.DENSITY_LOW) {
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            }else if(densityDpi == DisplayMetrics.DENSITY_XHIGH){
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }else if (densityDpi == DisplayMetrics.DENSITY_TV){
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            } else{
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            }


            String adHtml = adInfo.optString("html");
            // Without html, the first image_url becomes a centred, contained background of a
            // full-page document.
            if(adHtml.equals("")){
                String imgSrc = adInfo.getJSONArray("image_url").getString(0);
                // cssUrlValue escapes the url because it sits in a single-quoted CSS url inside a
                // double-quoted style attribute.
                adHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                        "maximum-scale=1.0, user-scalable=no\"><style type=\"text/css\">html,body{overflow:hidden;width:100%;height:100%;margin:0;padding:0;}" +
                        "body{background-size:contain;background-position:center;background-repeat:no-repeat;}</style></head><body " +
                        "style=\"background-image:url('"+cssUrlValue(imgSrc)+"')\"></body></html>";
            } else {
                htmlAd = true;
            }

            web.loadDataWithBaseURL("about:blank", adHtml, "text/html", "utf-8", null);

            web.setWebViewClient(new BannerWebViewClient(this, web));
            web.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("wmmm",""+newProgress);
                }
            });

            TextView adLabel = new TextView(activity);
            LayoutParams adLabelParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            adLabelParams.setMargins(0, 0, 0, 4);
            adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
            adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );

            adLabel.setLayoutParams(adLabelParams);
            adLabel.setTextColor(Color.WHITE);
            adLabel.setPadding(4, 2, 4, 4);
            adLabel.setBackgroundColor(0x95999999);
            adLabel.setText("广告");
            adLabel.setTextSize(10);


            // keeps the parent's kind of layout params when the banner is already placed
            ViewGroup.LayoutParams size = getLayoutParams() != null ? getLayoutParams() : new LayoutParams(0, 0);
            // Example: density 2.0 gives 640 by 100 pixels. The cast truncates, so 1.33 gives 425
            // by 66.
            size.width = (int)(320*density);
            size.height = (int)(50*density);
            this.setLayoutParams(size);
            this.addView(web);
            // Added after the web view so the label draws over it.
            this.addView(adLabel, adLabelParams);

            // A release with both coordinates above 0 counts as a click. Returning false leaves
            // the event to the web view, so its own link handling still runs.
            web.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();
                    if(action == MotionEvent.ACTION_DOWN)
                    {
                        downX = (int)event.getX();
                        downY = (int)event.getY();
                    }
                    if(action == MotionEvent.ACTION_UP)
                    {
                        upX = (int)event.getX();
                        upY = (int)event.getY();
                        if(upX > 0 && upY > 0)
                        {
                            handleClick(activity,""+downX,""+downY,""+upX,""+upY);
                            if(listener!=null)
                                listener.onAdClick();
                            upX = 0;
                            upY = 0;
                        }
                    }
                    return false;
                }
            });

            // Called only once the views are added and sized.
            listener.onAdReady(this);
        } catch (JSONException e) {
            listener.onAdFailed(204,"暂无广告");
        }
    }

    /**
     * Escapes text for a single-quoted CSS string, then html-encodes it for the attribute.
     * Backslashes go first so later escapes are not doubled. Newline, carriage return and form
     * feed become hex escapes whose trailing space ends the escape. Example: it's becomes it\'s
     * before html encoding.
     */
    private static String cssUrlValue(String value) {
        String css = value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\a ")
                .replace("\r", "\\d ")
                .replace("\f", "\\c ");
        return TextUtils.htmlEncode(css);
    }

    /**
     * Width from adw, or 0 before an ad is parsed or when the field is missing.
     */
    public int getW() {
        int w = 0 ;
        if (adInfo != null) {
            w = adInfo.optInt("adw");
        }
        return w ;
    }

    /**
     * Same rule as getW, for adh.
     */
    public int getH() {
        int h = 0 ;
        if (adInfo != null) {
            h = adInfo.optInt("adh");
        }
        return h ;
    }

    /**
     * Acts only when state is 1. The first click pings each click_report url on its own thread
     * with the coordinates filled in. For image ads, action 0 opens deeplink_url or landing_url in
     * AdBrowser. Action 1 downloads from landing_url at once or, when req_download_url is set,
     * asks the server on a DownloadRequestThread. A missing landing_url for action 0 throws
     * JSONException, which ends the click quietly.
     */
    private void handleClick(Activity activity,final String downX ,final String downY ,final String upX ,final String upY) {

        try {
            if(state == 1) {
                if ( !clickReported ) {
                    final JSONArray clickUrls = adInfo.optJSONArray("click_report");
                    if (clickUrls != null && clickUrls.length() > 0) {
                        for(int i = 0; i < clickUrls.length(); i++) {
                            // Copied because the anonymous thread can capture only effectively
                            // final locals.
                            final int finalI = i;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String clickUrl = clickUrls.getString(finalI);
                                        // fill in the click coordinates
                                        clickUrl = clickUrl.replaceAll("A_CLK_PNT_DOWN_X",downX);
                                        clickUrl = clickUrl.replaceAll("A_CLK_PNT_DOWN_Y",downY);
                                        clickUrl = clickUrl.replaceAll("A_CLK_PNT_UP_X",upX);
                                        clickUrl = clickUrl.replaceAll("A_CLK_PNT_UP_Y",upY);
                                        AdRequest.pingUrl(clickUrl,userAgent);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.start();
                        }
                    }
                    // Set even when no click_report urls exist, so reporting is never retried.
                    clickReported = true;

                }

                if ( !htmlAd) {
                    if ( actionType == 0 ) {
                        new AdBrowser().openAd(activity, userAgent, adInfo.optString("deeplink_url"), adInfo.getString("landing_url"), adInfo.optJSONArray("deeplink_report"), downX, downY, upX, upY, new AdListener() {

                            @Override
                            public void onBrowserResult(Boolean success) {

                            }

                            @Override
                            public void onDeeplinkResult(Boolean success) {
                            }

                        });


                    } else if ( actionType == 1 ) {
                        if ( adInfo.optString("req_download_url").equals("") ) {

                            // The landing url with coordinates filled in is itself the download
                            // link, and the click id is empty.
                            String url = adInfo.optString("landing_url");
                            url = url.replaceAll("A_CLK_PNT_DOWN_X", downX);
                            url = url.replaceAll("A_CLK_PNT_DOWN_Y", downY);
                            url = url.replaceAll("A_CLK_PNT_UP_X", upX);
                            url = url.replaceAll("A_CLK_PNT_UP_Y", upY);

                            AdRequest.startDownload(activity,adInfo, userAgent,url,"");
                        } else {

                            // ignore repeated clicks for one second
                            if (downloadReady) {
                                new DownloadRequestThread(this, downX, downY, upX, upY, activity).start();
                                downloadReady = false;
                                // Each accepted click gets its own Timer, which DownloadResetTask
                                // cancels after restoring the flag.
                                final Timer timer = new Timer();
                                timer.schedule(new DownloadResetTask(this, timer), 1000);
                            }

                        }
                    }
                }

            }

        } catch (JSONException e) {
        }
    }

    /**
     * Handles touches that reach the container itself, recording points like the web view's
     * listener. handleClick runs whenever upX is above 0, and upX is then cleared, so one release
     * triggers at most one call; a release at x 0 triggers none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            upX = (int) event.getX();
            upY = (int) event.getY();
        }
        if (upX > 0) {
            handleClick(activity,""+downX,""+downY,""+upX,""+upY);
            upX = 0;
        }
        return super.onTouchEvent(event);
    }

    /**
     * On the first attach with a built ad, each show_report url is pinged on its own
     * ShowReportThread. A missing show_report array leaves showReported unset, so a later attach
     * retries. onAdShowed fires on every attach and needs the listener from onCreate.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            if ( showReported != 1 ) {
                if (state == 1) {
                    final JSONArray showUrls = adInfo.getJSONArray("show_report");
                    for (int i = 0; i < showUrls.length(); i++) {
                        new ShowReportThread(this,showUrls,i).start();
                    }
                    showReported = 1 ;
                }
            }

        } catch (JSONException e) {
        }
        listener.onAdShowed();
    }
}
