/*
 * Wraps one FirebaseAnalytics instance in a lazily made singleton tied to the current application
 * context. The instance methods send events with any parameters or set user properties. The static
 * helpers build fixed-name events for galaxy apps and community screens through getInstance. The
 * three in-app messaging methods have empty bodies and do nothing when called.
 */
package com.telbeza.lonestar.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.lonestar.StandaloneApplication;

import java.util.Map;

/**
 * Sends the app's events and user properties to Firebase Analytics.
 *
 * Firebase In-App Messaging is not served here, so the three in-app messaging methods are a plain
 * stand-in: there is no campaign service to register with or to trigger, and they do nothing.
 */
public class AnalyticsManager {

    /** Where a community entry point was used. */
    public enum AccessFrom {
        HOME,
        GALAXY
    }

    private static AnalyticsManager sInstance;
    private final Context mContext;
    private final FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsManager(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * One instance per application; a new application (as each Robolectric test makes) gets a new
     * one.
     */
    public static synchronized AnalyticsManager getInstance() {
        // Needs the application to have been created already, because the context comes from
        // StandaloneApplication.
        Context context = StandaloneApplication.getAppContext();
        // The context is compared by identity, so any change in the application context replaces
        // the instance along with its FirebaseAnalytics handle.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AnalyticsManager(context);
        }
        return sInstance;
    }

    /**
     * Logs the event with each parameter sent as the text of its value.
     */
    public void logFirebaseEvent(String eventName, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // String.valueOf turns every value into text, so a count of 3 is sent as "3" and a
            // null value as "null".
            bundle.putString(param.getKey(), String.valueOf(param.getValue()));
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Stores each entry as a user property; a null value clears that property.
     */
    public void setProperties(Map<String, String> properties) {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            mFirebaseAnalytics.setUserProperty(property.getKey(), property.getValue());
        }
    }

    public static void galaxyAppOpened(String appName, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("appName", appName);
        // The keys are fixed here, so every galaxy app opening is logged as Opened_Galaxy_App with
        // these two parameters.
        bundle.putString("packageName", packageName);
        getInstance().mFirebaseAnalytics.logEvent("Opened_Galaxy_App", bundle);
    }

    public static void communityAccessed(AccessFrom accessFrom) {
        logCommunityEvent("Accessed_Community", accessFrom);
    }

    public static void communityOpened(AccessFrom accessFrom) {
        logCommunityEvent("Opened_Community", accessFrom);
    }

    public static void communityClosed(AccessFrom accessFrom) {
        logCommunityEvent("Closed_Community", accessFrom);
    }

    private static void logCommunityEvent(String eventName, AccessFrom accessFrom) {
        Bundle bundle = new Bundle();
        // The enum name is the value, so the parameter is HOME or GALAXY.
        bundle.putString("accessFrom", accessFrom.name());
        getInstance().mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /** Stand-in: no in-app messaging service is served (see the class comment). */
    public static void registerInAppMessagingListener() {
    }

    /** Stand-in: no in-app messaging service is served (see the class comment). */
    public static void unregisterInAppMessagingListener() {
    }

    /** Stand-in: no in-app messaging service is served (see the class comment). */
    public static void checkForInAppNotificationsFromFirebase(String eventName) {
    }
}
