package cn.com.ad4.quad.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ad4.quad.base.AdRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Timer;

final class InterstitialDialog$1 implements View.OnTouchListener {
    private InterstitialDialog dialog;

    InterstitialDialog$1(InterstitialDialog interstitialdialog) {
        dialog = interstitialdialog;

    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        int action = motionevent.getAction();
        if (action == 0) {
            dialog.touchDownX = (int) motionevent.getX();
            dialog.touchDownY = (int) motionevent.getY();
        }
        if (action == 1) {

            dialog.touchUpX = (int) motionevent.getX();
            dialog.touchUpY = (int) motionevent.getY();
            if (dialog.touchUpX > 0 && dialog.touchUpY > 0) {
                Activity activity = dialog.activity;
                String downX = String.valueOf(dialog.touchDownX);
                String downY = String.valueOf(dialog.touchDownY);
                String upX = String.valueOf(dialog.touchUpX);
                String upY = String.valueOf(dialog.touchUpY);
                try {
                    if (!dialog.clickReported.booleanValue()) {
                        final JSONArray clickUrl = dialog.adData.optJSONArray("click_report");
                        if (clickUrl != null && clickUrl.length() > 0) {
                            for (int index = 0; index < clickUrl.length(); index++) {
                                new InterstitialDialog$3(dialog, clickUrl, index, downX, downY, upX, upY).start();
                            }
                        }
                        dialog.clickReported = true;
                    }
                    if (!dialog.isHtmlAd.booleanValue()) {
                        if (dialog.actionType == 0) {
                            AdBrowser adbrowser = new AdBrowser();
                            adbrowser.openAd(activity, dialog.userAgent, dialog.adData.optString("deeplink_url"), dialog.adData.getString("landing_url"), dialog.adData.optJSONArray("deeplink_report"), downX, downY, upX, upY, new OpenAdCallback() {
                                public final void result(Object obj, String s) {
                                }
                            });
                        } else
                        if (dialog.actionType == 1) {
                            if (dialog.adData.optString("req_download_url").equals("")) {
                                String withDownX = dialog.adData.optString("landing_url").replaceAll("A_CLK_PNT_DOWN_X", downX);
                                String withDownY = withDownX.replaceAll("A_CLK_PNT_DOWN_Y", downY);
                                String withUpX = withDownY.replaceAll("A_CLK_PNT_UP_X", upX);
                                String landingUrl = withUpX.replaceAll("A_CLK_PNT_UP_Y", upY);
                                AdRequest.startDownload(activity, dialog.adData, dialog.userAgent, landingUrl, "");
                            } else if (dialog.clickEnabled.booleanValue()) {
                                new InterstitialDialog$5(dialog, downX, downY, upX, upY, activity).start();
                                // blocks repeated download requests for one second
                                dialog.clickEnabled = false;
                                Timer timer = new Timer();
                                timer.schedule(new InterstitialDialog$6(dialog, timer), 1000L);
                            }
                        }
                    }
                } catch (JSONException jsonexception) {
                }
                if (dialog.adListener != null) {
                    dialog.adListener.onAdClick();
                }
                dialog.touchUpX = 0;
                dialog.touchUpY = 0;
            }
        }
        return false;
    }
}
