/*
 * Keeps the running Application in a static field set in onCreate, so static getters can hand the
 * application context and instance to code that has no Context. It also starts the Facebook SDK at
 * launch and lazily builds one BillingClientLifecycle that all callers share.
 */
package com.telbeza.lonestar;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.telbeza.lonestar.inapp.BillingClientLifecycle;

/**
 * Application class named in the manifest. It keeps the running instance so that code without a
 * Context of its own (preferences, logging, downloads) can reach the application context.
 */
public class StandaloneApplication extends Application {

    /**
     * Set only in onCreate, so the static getters return usable values only after the application
     * has been created.
     */
    private static StandaloneApplication sAppInstance;
    private BillingClientLifecycle mBillingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppInstance = this;
        // The SDK's own start-up provider is not merged into this app's manifest: start it here,
        // before HomeActivity logs its launch.
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getAppContext() {
        return sAppInstance.getApplicationContext();
    }

    public static StandaloneApplication getAppInstance() {
        return sAppInstance;
    }

    /**
     * The app's one billing connection, made on first use and shared by all screens.
     */
    public synchronized BillingClientLifecycle getBillingClientLifecycle() {
        if (mBillingClientLifecycle == null) {
            mBillingClientLifecycle = new BillingClientLifecycle(this);
        }
        return mBillingClientLifecycle;
    }
}
