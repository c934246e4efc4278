/*
 * Small package-manager helpers: reading an APK file's package name, checking whether a package is
 * installed, launching an app, and sending a report through AdRequest.pingUrl. Each one works on
 * its own with the Context it is given.
 */
package cn.com.ad4.stat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.ad4.quad.base.AdRequest;

public class ApkUtils {
    /** package name of an APK file, null when it can't be read */
    public static String getApkPackageName(Context context, String path) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as an APK, which
        // becomes null here.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A null name, such as an unreadable APK from getApkPackageName, counts as not installed
        // without querying the package manager.
        if (packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // The intent is null when the package is not installed or has no launcher activity, and
        // then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Blocks on the network like pingUrl, so callers run it off the main thread.
     */
    public static void sendReport(String url, String ua) {
        AdRequest.pingUrl(url, ua);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
