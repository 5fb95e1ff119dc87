/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, which is rebuilt
 * whenever the application context changes. Each getter reads with a fixed default, and each
 * setter writes with apply(). apply() updates memory at once and writes to disk in the background,
 * so a read right after a set sees the new value. The two notification keys work as a pair: stored
 * text means a notification is present, and the showed flag means it was seen.
 */
package com.telbeza.lonestar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * Settings of the home and topic screens kept in their own preferences file: the swipe-to-surf
 * setting, the community card state and the pending in-app notification.
 */
public class SharedPreferanceManager {

    private static final String PREFERENCES_NAME = "lonestar_shared_preferences";
    private static final String KEY_USE_SWIPE_FEATURE = "use_swipe_feature";
    private static final String KEY_COMMUNITY_MSG_DISPLAY = "community_msg_display";
    private static final String KEY_COMMUNITY_EXPAND_COLLAPSED = "community_expand_collapsed";
    /** JSON object text of the in-app notification waiting to be shown; "" when there is none. */
    private static final String KEY_PUSH_TO_IN_APP_NOTIFICATION = "push_to_in_app_notification";
    /** True once the stored notification has been shown. */
    private static final String KEY_NEW_NOTIFICATION_SHOWED = "new_notification_showed";

    private static SharedPreferanceManager sInstance;
    /**
     * Used only by getInstance to detect a changed application.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private SharedPreferanceManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as each Robolectric test makes) gets a new
     * one.
     */
    public static synchronized SharedPreferanceManager getInstance() {
        Context context = StandaloneApplication.getAppContext();
        // The identity comparison rebuilds the instance whenever getAppContext returns a different
        // object. synchronized keeps two threads from both building one.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new SharedPreferanceManager(context);
        }
        return sInstance;
    }

    /**
     * Swiping between topics is on until the user turns it off.
     */
    public boolean getUseSwipeFeature() {
        return mPreferences.getBoolean(KEY_USE_SWIPE_FEATURE, true);
    }

    public void setUseSwipeFeature(boolean useSwipeFeature) {
        mPreferences.edit().putBoolean(KEY_USE_SWIPE_FEATURE, useSwipeFeature).apply();
    }

    /**
     * True once the user has dismissed the community message with OK.
     */
    public boolean getCommunityMsgDisplay() {
        // Defaults to false, so the message keeps showing until setCommunityMsgDisplay(true) is
        // stored.
        return mPreferences.getBoolean(KEY_COMMUNITY_MSG_DISPLAY, false);
    }

    public void setCommunityMsgDisplay(boolean dismissed) {
        mPreferences.edit().putBoolean(KEY_COMMUNITY_MSG_DISPLAY, dismissed).apply();
    }

    public void setCommunityExpandCollapsed(boolean expanded) {
        mPreferences.edit().putBoolean(KEY_COMMUNITY_EXPAND_COLLAPSED, expanded).apply();
    }

    /**
     * A notification is new while one is stored and it has not been shown yet.
     */
    public boolean isNewNotificationReceived() {
        // Both conditions must hold. Any non-empty stored text with the flag unset gives true.
        // After setNewNotificationShowedFlagAs(true) the result is false until the flag is set
        // back to false.
        return !getPushToInAppNotificationsArraylist().isEmpty()
                && !mPreferences.getBoolean(KEY_NEW_NOTIFICATION_SHOWED, false);
    }

    public String getPushToInAppNotificationsArraylist() {
        // Returns the stored text as it is. With nothing stored it returns the empty default,
        // which isNewNotificationReceived treats as no notification.
        return mPreferences.getString(KEY_PUSH_TO_IN_APP_NOTIFICATION, "");
    }

    public void setNewNotificationShowedFlagAs(boolean showed) {
        mPreferences.edit().putBoolean(KEY_NEW_NOTIFICATION_SHOWED, showed).apply();
    }
}
