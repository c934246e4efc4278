/*
 * Interstitial ad that requests an ad through AdRequest and, when the response code is 200, keeps
 * the first ads entry and reports ready. show then opens an InterstitialDialog for that entry,
 * sized from the ad's adw and adh and shrunk to fit the screen. show does nothing unless a 200
 * response has arrived first.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.listener.AdRequestListener;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadInterstitialAd {
    /**
     * 0 before a usable response, 1 once code 200 arrives, 2 when the first queue entry has type
     * 99; show acts only on 1.
     */
    private int state=0;
    private QuadInterstitialAdLoadListener listener = null;
    private JSONObject response = null;
    private String userAgent = "" ;
    public ArrayList<String> list = new ArrayList<>();
    private int requestCount = 0;
    private InterstitialDialog dialog;
    private String adType;
    private Activity activity;
    private JSONArray adQueue;
    private JSONObject adData;
    private AdRequest adRequest;

    public QuadInterstitialAd(Activity context) {
        activity = context;
    }
    public void onCreate(Boolean isTest,final String token100,final String gdt_id,final String appkey,final String placementId ,final float lat,final float lon,final int adNumber,final QuadInterstitialAdLoadListener listener) {
        this.listener = listener;
        userAgent = AdRequest.getUserAgent(activity);
        adRequest = new AdRequest(activity,isTest,userAgent,appkey,placementId,lat, lon, adNumber, new AdRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                requestCount = 0;
                response = json;
                String code = "";
                try {
                    code = json.getString("code");
                    if(code.equals("0")){
                        adQueue = json.getJSONArray("q");
                        adType = adQueue.getJSONObject(0).optInt("c") + "";
                    }
                } catch (JSONException e) {

                }
                if (code.equals("200")) {
                    state = 1 ;
                    try {
                        // If ads is missing, adData stays null, but state is still 1 and onAdReady
                        // still fires.
                        adData = response.getJSONArray("ads").getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setApiInterstitialAD();
                } else if(code.equals("0") && adQueue != null && adQueue.length() > 0) {
                    adType = adQueue.optJSONObject(0).optInt("c") + "";
                    if(adType.equals("99")) {

                        state = 2;
                    }
                    listener.onAdFailed(204,"暂无广告返回");
                } else{
                    listener.onAdFailed(204,"暂无广告返回");
                }

                requestCount++;
            }

            @Override
            public void onError(int code, String message) {
                // Every error is reported as 204 with the same message, whatever code AdRequest
                // gave.
                listener.onAdFailed(204,"暂无广告返回");
            }
        });

        adRequest.execute();
    };
    public void show(){
        if(state!=2) {
            if (state == 1) {
                double density = Double.parseDouble(AdRequest.getDensity(activity));
                dialog = new InterstitialDialog(activity, adData, userAgent, listener);
                dialog.show();
                final int screenWidth = AdRequest.getScreenWidth(activity);
                int screenHeight = AdRequest.getScreenHeight(activity);

                // Each side is halved before scaling by density, and integer division drops an odd
                // pixel, so adw 641 with density 2.0 gives 640.
                int w = (int) (adData.optInt("adw")/2 * density);
                int h = (int) (adData.optInt("adh")/2 * density);
                double widthRatio = (double) w / screenWidth;
                double heightRatio = (double) h / screenHeight;

                // shrink the dialog when the ad is larger than the screen
                if (widthRatio > 1 || heightRatio > 1) {
                    // The side that overflows more is fitted to the screen minus 100 px, and the
                    // other side is scaled to keep the aspect ratio. Example: 1440 by 800 on a
                    // 1080 by 1920 screen gives width 980 and height 800*980/1440 = 544.
                    if (heightRatio > widthRatio) {
                        int hh = screenHeight - 100;
                        int ww = w * hh / h;
                        w = ww;
                        h = hh;
                    } else {
                        int ww = screenWidth - 100;
                        int hh = h * ww / w;
                        w = ww;
                        h = hh;
                    }
                }
                //设置对话框的宽高
                dialog.getWindow().setLayout(w, h);

            }
        }
    }
    /**
     * Marks the ad ready and hands this object to the listener; show must follow for anything to
     * appear.
     */
    public void setApiInterstitialAD(){

        state = 1;
        listener.onAdReady(this);

    }
}
