/*
 * Reads and writes boolean and string values in one private SharedPreferences file named by
 * Constant.SHARE_APP_TAG, through a single shared instance.
 */
package com.velmedex.project.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmedex.project.App;

/**
 * SharedPreferences 读写
 */
public class SpfUtil {
    private static final SpfUtil instance = new SpfUtil();

    public static SpfUtil getInstance() {
        return instance;
    }

    /**
     * Looked up again from App.getContext() on every call, so the instance itself holds no
     * preferences object.
     */
    private SharedPreferences sp() {
        return App.getContext().getSharedPreferences(Constant.SHARE_APP_TAG, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk later, so a get right
        // after still sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
