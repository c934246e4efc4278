/*
 * Handler on the download thread's own looper that starts the download with the link and click id
 * from the server reply, then quits that looper.
 */
package cn.com.ad4.quad.view;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import cn.com.ad4.quad.base.AdRequest;

final class DownloadHandler extends Handler {

        private DownloadRequestThread parent;
        private JSONObject response ;
        DownloadHandler(DownloadRequestThread parent, JSONObject response){
            this.parent=parent;
            this.response=response;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // data is non-null here because DownloadRequestThread checks it before creating this
            // handler.
            AdRequest.startDownload(parent.activity, parent.banner.adInfo, parent.banner.userAgent,response.optJSONObject("data").optString("dstlink"),response.optJSONObject("data").optString("clickid"));
            // Ends Looper.loop in DownloadRequestThread.run so the thread can finish.
            getLooper().quit();

        }
    }
