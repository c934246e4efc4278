/*
 * Reports the device's current connection kind as a short lower-case label, read from
 * ConnectivityManager's active network.
 */
package com.netease.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {

    /**
     * "wifi", "mobile" or another connected network's type name in lower case; "none" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like no active network, so both answer "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected kinds use the platform's type name, lower-cased with the default locale.
        return info.getTypeName().toLowerCase();
    }
}
