package com.telbeza.lonestar;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. It keeps the running instance so that code without a
 * Context of its own (preferences, logging, downloads) can reach the application context.
 */
public class StandaloneApplication extends Application {

    private static StandaloneApplication sAppInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppInstance = this;
    }

    public static Context getAppContext() {
        return sAppInstance.getApplicationContext();
    }

    public static StandaloneApplication getAppInstance() {
        return sAppInstance;
    }
}
