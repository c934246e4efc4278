package cn.com.ad4.quad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.quad.base.AdRequest;

final class DownloadRequestThread extends Thread {
    final QuadBannerAd banner;
        private String D_X;
        private String D_Y;
        private String  U_X;
        private String  U_Y;
        final Activity activity;
    DownloadRequestThread(QuadBannerAd banner,String D_X,String D_Y,String U_X,String U_Y,Activity activity ) {
            this.banner = banner;
            this.D_X = D_X;
            this.D_Y = D_Y;
            this.U_X = U_X;
            this.U_Y = U_Y;
            this.activity = activity ;
        }

        @Override
        public void run() {
            String url = banner.adInfo.optString("req_download_url");
            // fill in the click coordinates
            url = url.replaceAll("A_CLK_PNT_DOWN_X", D_X);
            url = url.replaceAll("A_CLK_PNT_DOWN_Y", D_Y);
            url = url.replaceAll("A_CLK_PNT_UP_X", U_X);
            url = url.replaceAll("A_CLK_PNT_UP_Y", U_Y);

            String resp = AdRequest.fetchUrlContent(url, banner.deviceId);
            JSONObject dresp = null ;

            try {
                dresp = new JSONObject(resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ( dresp != null && dresp.optJSONObject("data") != null) {
                Looper.prepare();
                final JSONObject finalJson = dresp;
                Handler handler = new DownloadHandler(this, finalJson);


                Message msg = new Message();
                msg.what = 1 ;

                handler.sendMessage(msg);

            Looper.loop();
            }
        }
    }
