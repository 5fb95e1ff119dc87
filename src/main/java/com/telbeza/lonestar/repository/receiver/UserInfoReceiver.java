/*
 * Turns the profile-fetched broadcast into a call to userInfoFetched without passing any data, so
 * the subclass reads the profile itself. Registration is not exported, so only this app's
 * broadcasts arrive.
 */
package com.telbeza.lonestar.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Hears that SkyscapeTitleManager.fetchUserInfoFromServer stored the user's profile, which
 * SkyscapeUserManager.getUser then reads.
 */
public abstract class UserInfoReceiver extends BroadcastReceiver {

    public static final String ACTION_USER_INFO_FETCHED = "com.telbeza.lonestar.action.USER_INFO_FETCHED";

    public abstract void userInfoFetched();

    @Override
    public void onReceive(Context context, Intent intent) {
        userInfoFetched();
    }

    public void registerListener(Context context) {
        ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION_USER_INFO_FETCHED),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The context must be the one given to registerListener; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unRegisterListener(Context context) {
        context.unregisterReceiver(this);
    }
}
