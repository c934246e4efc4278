/*
 * Receives the ad server's parsed JSON answer, or an error code and message.
 */
package cn.com.ad4.quad.listener;

import org.json.JSONObject;

public interface AdRequestListener {
    void onResponse(JSONObject json);

    void onError(int code, String message);
}
