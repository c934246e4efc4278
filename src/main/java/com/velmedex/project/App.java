package com.velmedex.project;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives Helper and SpfUtil their context.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
