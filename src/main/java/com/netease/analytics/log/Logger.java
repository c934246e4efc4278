package com.netease.analytics.log;

import android.util.Log;

/**
 * The analytics SDK's log: debug and info lines go to android.util.Log.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
