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
    private int state=0;
    private QuadInterstitialAdLoadListener listener = null;
    private JSONObject response = null;
    private String deviceId = "" ;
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
    public void onCreate(Boolean isTest,final String token100,final String gdt_id,final String appkey,final String Pid ,final float lat,final float lon,final int s,final QuadInterstitialAdLoadListener listener) {
        this.listener = listener;
        deviceId = AdRequest.getUserAgent(activity);
        JSONObject jsonObject = new JSONObject();
        final QuadInterstitialAd self = this;
        adRequest = new AdRequest(activity,isTest,deviceId,appkey,Pid,lat, lon, s, new AdRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                self.requestCount = 0;
                self.response = json;
                String code = "";
                try {
                    code = json.getString("code");
                    if(code.equals("0")){
                        adQueue = json.getJSONArray("q");
                        adType = adQueue.getJSONObject(0).optInt("c") + "";
                        json.optString("spec");
                    }
                } catch (JSONException e) {

                }
                if (code.equals("200")) {
                    self.state = 1 ;
                    try {
                        adData = self.response.getJSONArray("ads").getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setApiInterstitialAD();
                } else if(code.equals("0") && adQueue != null && adQueue.length() > 0) {
                    adType = adQueue.optJSONObject(0).optInt("c") + "";
                    if(adType.equals("99")) {

                        self.state = 2;
                    }
                    listener.onAdFailed(204,"暂无广告返回");
                } else{
                    listener.onAdFailed(204,"暂无广告返回");
                }

                self.requestCount++;
            }

            @Override
            public void onError(int code, String message) {
                listener.onAdFailed(204,"暂无广告返回");
            }
        });

        adRequest.execute();
    };
    public void show(){
        if(state!=2) {
            if (state == 1) {
                String rdv_des = AdRequest.getDensity(activity);
                double dv_des = Double.parseDouble(rdv_des);
                JSONObject jsonObject = adData;
                dialog = new InterstitialDialog(activity, adData, deviceId, listener);
                dialog.show();
                final int with = AdRequest.getScreenWidth(activity);
                int height = AdRequest.getScreenHeight(activity);

                int w = (int) (jsonObject.optInt("adw")/2 * dv_des);
                int h = (int) (jsonObject.optInt("adh")/2 * dv_des);
                double c = (double) w / with;
                double d = (double) h / height;

                // shrink the dialog when the ad is larger than the screen
                if (c > 1 || d > 1) {
                    if (d > c) {
                        int hh = height - 100;
                        int ww = w * hh / h;
                        w = ww;
                        h = hh;
                    } else {
                        int ww = with - 100;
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
    public void setApiInterstitialAD(){

        state = 1;
        listener.onAdReady(this);

    }
}
