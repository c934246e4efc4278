package cn.com.ad4.quad.view;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import cn.com.ad4.quad.base.AdRequest;

final class DownloadHandler extends Handler {

        private DownloadRequestThread parent;
        private JSONObject finalJson ;
        DownloadHandler(DownloadRequestThread parent, JSONObject finalJson){
            this.parent=parent;
            this.finalJson=finalJson;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdRequest.startDownload(parent.activity, parent.banner.adInfo, parent.banner.deviceId,finalJson.optJSONObject("data").optString("dstlink"),finalJson.optJSONObject("data").optString("clickid"));
            getLooper().quit();

        }
    }
