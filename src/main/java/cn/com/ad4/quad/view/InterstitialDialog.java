/*
 * AlertDialog that shows an interstitial ad inside a WebView. The constructor stores the ad JSON,
 * and onCreate builds the layout: a full-size WebView showing either the ad's html or a page that
 * uses the first image_url as its background, a "广告" badge at the bottom right and a "×" close
 * button at the top right. Touches on the WebView and taps on the close button are passed to
 * InterstitialTouchListener and InterstitialCloseListener, each given this dialog. Show-tracking
 * URLs are pinged once when the content is created.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialDialog extends AlertDialog {
    Activity activity;
    int actionType;
    /**
     * isHtmlAd is set to true in onCreate only when the ad JSON supplies its own html.
     */
    Boolean isHtmlAd = false, clickReported = false, clickEnabled = true;
    QuadInterstitialAdLoadListener adListener;
    JSONObject adData;
    String userAgent = "";
    int touchDownX,touchDownY,touchUpX,touchUpY;
    /**
     * Set to 1 once the show URLs have been dispatched, so a second onCreate on this dialog does
     * not report the show again.
     */
    private int showReported = 0;

    public InterstitialDialog(Activity context, JSONObject ad, String ua, QuadInterstitialAdLoadListener listener) {
        super(context);
        activity = context;
        userAgent = ua;
        adListener = listener;
        adData = ad;
        // optInt gives 0 when action_type is missing.
        actionType = ad.optInt("action_type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String density = AdRequest.getDensity(activity);
        Double.parseDouble(density);
        RelativeLayout container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayout);
        container.setBackgroundColor(Color.parseColor("#00000000"));

        //创建WebView
        RelativeLayout.LayoutParams webViewContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        final WebView webView = new WebView(activity);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(webViewParams);
        WebSettings webViewSettings = webView.getSettings();
        webView.setBackgroundColor(Color.parseColor("#000000"));
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(false);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int densityDpi = dm.densityDpi;

        // Maps the screen density to a WebView default zoom: high, extra-high and TV get FAR, low
        // gets CLOSE, and medium or any other density gets MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        String html = adData.optString("html");
        // With no html field, a minimal page is generated that shows the ad image as a cover-sized
        // background.
        if (html.equals("")) {
            String imageUrl = "";
            try {
                // If image_url is missing or empty, the exception is only printed and the page is
                // built with an empty url().
                imageUrl = adData.getJSONArray("image_url").getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            html = "<html>\n<head>\n<meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                    "<style type=\"text/css\">" +
                    "html,body{width:100%;margin:0;padding:0;}" +
                    "body{background-size:cover;background-position:center;background-repeat:no-repeat;}" +
                    "</style>\n" +
                    "</head>" +
                    "<body style=\"background-image:url('" + cssStringEscape(imageUrl) + "');background-repeat:no-repeat;background-size:100%\">\n" +
                    "</body>\n" +
                    "</html>";
        } else {
            isHtmlAd = true;
        }

        // Loaded with an about:blank base URL, so relative links inside the ad html resolve
        // against that page.
        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
        TextView badge = new TextView(activity);
        RelativeLayout.LayoutParams badgeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeLayout.setMargins(0, 0, 0, 0);
        badgeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        badgeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badge.setLayoutParams(badgeLayout);
        badge.setTextColor(Color.WHITE);
        badge.setPadding(4, 2, 4, 4);
        // ARGB value: 0x95 alpha gives a partly transparent grey.
        badge.setBackgroundColor(0x95999999);
        badge.setText("广告");
        badge.setTextSize(10);

        //创建关闭按钮
        TextView closeButton = new TextView(activity);
        RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayout.setMargins(0, 0, 0, 0);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonLayout);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(10, -10, 10, -10);
        closeButton.setBackgroundColor(0x99999999);
        closeButton.setText("×");
        closeButton.setTextSize(30);

        // The WebView's own layout params are swapped for the centred set before it is added to
        // the container.
        webView.setLayoutParams(webViewContainerParams);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        container.removeAllViews();
        container.addView(webView);
        container.addView(badge, badgeLayout);
        container.addView(closeButton, closeButtonLayout);
        setContentView(container);
        webView.setOnTouchListener(new InterstitialTouchListener(this));
        closeButton.setOnClickListener(new InterstitialCloseListener(this, webView));
        reportShow();
        // Back presses and touches outside do not cancel the dialog.
        setCancelable(false);
    }



    /**
     * Escapes text for a single-quoted CSS url() string. Control characters, DEL, backslash,
     * quotes, angle brackets, '&' and parentheses become a backslash, their hex code and a space
     * that ends the escape; for example "a'b" becomes "a\27 b" and "(" becomes "\28 ". All other
     * characters are copied unchanged.
     */
    private static String cssStringEscape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7f || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '(' || c == ')') {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void reportShow() {
        try {
            if (showReported != 1) {
                JSONArray urls = adData.getJSONArray("show_report");
                for (int i = 0; i < urls.length(); i++) {
                    int finalI = i;
                    // Each URL gets its own thread, so the pings run in parallel, in no set order,
                    // and a failed lookup of one URL does not affect the others.
                    new Thread() {
                        public void run() {
                            try {
                                AdRequest.pingUrl(urls.get(finalI).toString(), userAgent);
                            } catch (JSONException e) {
                            }
                        }
                    }.start();
                }
                showReported = 1;
                // The listener is told about the show as soon as the threads have started, without
                // waiting for the pings to finish.
                adListener.onAdShowed();
            }
        } catch (JSONException e) {
            adListener.onAdShowed();
        }
    }






}
