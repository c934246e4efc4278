/*
 * Runs the analytics network posts on whatever looper it is built with, so the blocking HTTP calls
 * stay off the caller's thread. EventHandler queues work here by message code. Each result goes
 * back to EventHandler as an empty message, so the two handlers talk only through message codes.
 * Both codes share the one post helper, which keeps no state between calls.
 */
package com.netease.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.analytics.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends to the receiver off EventHandler's thread. Message 0 (a Payload of data and address)
 * posts an upload and answers EventHandler 6 on success or 7 on failure; message 1 (activation
 * info) posts it to the receiver's activation address and answers 9 on success.
 */
public class DataUploadHandler extends Handler {
    public static final String TAG = DataUploadHandler.class.getSimpleName();

    private final EventHandler eventHandler;

    public DataUploadHandler(EventHandler eventHandler, Looper looper) {
        super(looper);
        this.eventHandler = eventHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                DataTracker.Payload payload = (DataTracker.Payload) msg.obj;
                // The payload's second member is the address and its first is the JSON body, so
                // the arguments are swapped relative to the field order.
                boolean ok = post((String) payload.second, (String) payload.first);
                Logger.debug(TAG, "Upload " + (ok ? "succeeded" : "failed"));
                eventHandler.sendEmptyMessage(ok ? 6 : 7);
                break;
            }
            case 1: {
                // A failed activation sends nothing back, so EventHandler gets no failure code for
                // it.
                if (post(NetworkConfig.getInstance().getReceiverUrl() + "/activation", (String) msg.obj)) {
                    Logger.debug(TAG, "Activation is sent");
                    eventHandler.sendEmptyMessage(9);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for status 200. Any other status, including other 2xx codes, and any I/O error or
     * timeout answer false.
     */
    private boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; a timeout is an IOException
            // and so counts as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Logger.debug(TAG, "Post to " + url + " failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
