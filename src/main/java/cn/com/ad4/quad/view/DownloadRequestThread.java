/*
 * Background thread that asks the server for a download link after a banner click. It fills the
 * click coordinates into req_download_url, fetches it with the banner's user agent and parses the
 * reply. When the reply has a data object, it prepares a looper on this thread, posts one message
 * to DownloadHandler and blocks in Looper.loop until the handler quits it.
 */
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
        private String downX;
        private String downY;
        private String upX;
        private String upY;
        final Activity activity;
    DownloadRequestThread(QuadBannerAd banner,String downX,String downY,String upX,String upY,Activity activity ) {
            this.banner = banner;
            this.downX = downX;
            this.downY = downY;
            this.upX = upX;
            this.upY = upY;
            this.activity = activity ;
        }

        @Override
        public void run() {
            String url = banner.adInfo.optString("req_download_url");
            // fill in the click coordinates
            url = url.replaceAll("A_CLK_PNT_DOWN_X", downX);
            url = url.replaceAll("A_CLK_PNT_DOWN_Y", downY);
            url = url.replaceAll("A_CLK_PNT_UP_X", upX);
            url = url.replaceAll("A_CLK_PNT_UP_Y", upY);

            String body = AdRequest.fetchUrlContent(url, banner.userAgent);
            JSONObject response = null ;

            try {
                response = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ( response != null && response.optJSONObject("data") != null) {
                Looper.prepare();
                Handler handler = new DownloadHandler(this, response);


                Message msg = new Message();
                msg.what = 1 ;

                handler.sendMessage(msg);

            Looper.loop();
            }
        }
    }
