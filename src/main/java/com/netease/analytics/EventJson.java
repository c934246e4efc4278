/*
 * Turns event, session, activation and upload-metrics data into JSON text with org.json. Each
 * public builder fills a JSONObject and returns its text, catching JSONException so callers only
 * need a null check. The session builders and the app builders each share a private helper that
 * supplies their common keys. The class also converts between flat JSON objects and string maps,
 * and merges one map into another.
 */
package com.netease.analytics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.analytics.log.Logger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON texts EventHandler stores and uploads. A builder answers null when the JSON
 * can't be made (a NaN or infinite coordinate).
 */
public class EventJson {
    public static final String TAG = EventJson.class.getSimpleName();

    /**
     * Every argument becomes one key of the same name, and custom becomes a nested object rather
     * than flat keys. A null string argument leaves its key out, because org.json's put removes
     * the name when the value is null.
     */
    public static String buildEvent(String type, String id, String sessionId, long time, int duration, String userId, double latitude, double longitude, String label, String content, Map<String, String> custom) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("id", id);
            event.put("sessionId", sessionId);
            event.put("time", time);
            event.put("duration", duration);
            event.put("userId", userId);
            event.put("latitude", latitude);
            event.put("longitude", longitude);
            event.put("label", label);
            event.put("content", content);
            event.put("custom", new JSONObject(custom));
            return event.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "buildEvent failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Session times are in seconds.
     */
    public static String buildOpenSessionEvent(String sessionId, String userId, long startTime, long sessionNumber, long intervalFromLastSession, double latitude, double longitude) {
        try {
            // The type "ie" and the session keys come from sessionEvent; only the open-specific
            // counters are added here.
            JSONObject event = sessionEvent("da_session_open", sessionId, userId, startTime, latitude, longitude);
            event.put("sessionNumber", sessionNumber);
            event.put("interval", intervalFromLastSession);
            return event.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "buildOpenSessionEvent failed: " + e.getMessage());
            return null;
        }
    }

    public static String buildCloseSessionEvent(String sessionId, long startTime, long endTime, String userId, double latitude, double longitude) {
        try {
            JSONObject event = sessionEvent("da_session_close", sessionId, userId, startTime, latitude, longitude);
            event.put("endTime", endTime);
            // Duration is the difference of the two second values: start 1000 and end 1060 give
            // 60, and an end before the start gives a negative number.
            event.put("duration", endTime - startTime);
            return event.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "buildCloseSessionEvent failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shared by both session builders. put(double) throws for a NaN or infinite coordinate, and
     * the callers turn that into null.
     */
    private static JSONObject sessionEvent(String id, String sessionId, String userId, long startTime, double latitude, double longitude) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("type", "ie");
        event.put("id", id);
        event.put("sessionId", sessionId);
        event.put("userId", userId);
        event.put("startTime", startTime);
        event.put("latitude", latitude);
        event.put("longitude", longitude);
        return event;
    }

    /**
     * The device and app facts sent once per install: a flat object, so it also reads as a map.
     */
    public static String buildActivationInfo(Context context, String appKey, String channel, String appVersion) {
        try {
            JSONObject info = appInfo(context, appKey, channel, appVersion);
            // The screen size is width by height in pixels as the current display metrics report
            // them, e.g. 1080x1920, so it follows the orientation at call time.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            // Unlike the session and metrics times, this time is in milliseconds.
            info.put("time", System.currentTimeMillis());
            return info.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "buildActivationInfo failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Describes one upload: its number, the store's statistics and the time in seconds.
     */
    public static String buildMetrics(long uploadNumber, JSONObject statistics, long time, String appKey, String channel, String appVersion, String customId, Context context) {
        try {
            // statistics is nested as an object, so its keys stay under "statistics" rather than
            // mixing with the app keys.
            JSONObject metrics = appInfo(context, appKey, channel, appVersion);
            metrics.put("uploadNumber", uploadNumber);
            metrics.put("statistics", statistics);
            metrics.put("time", time);
            metrics.put("customId", customId);
            return metrics.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "buildMetrics failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Supplies the keys common to activation info and metrics; the network label is read at call
     * time.
     */
    private static JSONObject appInfo(Context context, String appKey, String channel, String appVersion) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("appKey", appKey);
        info.put("channel", channel);
        info.put("appVersion", appVersion);
        info.put("packageName", context.getPackageName());
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("network", DeviceInfo.getNetworkType(context));
        return info;
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Adds the members of a JSON object to the map as text; null or bad JSON adds nothing.
     */
    public static void jsonToMap(String json, Map<String, String> map) {
        // An empty or null string returns before parsing, so no log line is written for it.
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns non-string values into text, so {"n":1,"b":true} adds "1" and
                // "true". Keys already in the map are overwritten.
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "jsonToMap failed: " + e.getMessage());
        }
    }

    /**
     * Copies from into to. Without overwrite, keys already in to keep their values.
     */
    public static void mergeProperties(Map<String, String> from, Map<String, String> to, boolean overwrite) {
        if (from == null) {
            return;
        }
        for (Map.Entry<String, String> entry : from.entrySet()) {
            // With overwrite false, merging from {a=1} into to {a=2} leaves a=2; with overwrite
            // true it becomes a=1. Keys found only in from are always added.
            if (overwrite || !to.containsKey(entry.getKey())) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
