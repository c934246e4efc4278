package com.velmedex.project;

import android.app.Application;
import android.content.Context;

import cn.com.ad4.quad.biyi.QUAD;

/**
 * The application: gives Helper and SpfUtil their context and starts the ad SDK.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        QUAD.initSdk(this, "YOUR_QUAD_APP_KEY");
    }

    public static Context getContext() {
        return context;
    }
}
