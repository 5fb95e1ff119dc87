/*
 * A runtime-registered receiver for the restore-status action: onReceive hands every intent to
 * updateRestoreStatus, where a subclass reads the result extra.
 */
package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the result of RestoreService: the boolean extra "is_restore_success".
 */
public abstract class RestoreStatusReceiver extends BroadcastReceiver {

    public static final String ACTION_RESTORE_STATUS = "com.telbeza.lonestar.action.RESTORE_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        // No action check is made here; the filter set up in registerListener limits what arrives.
        updateRestoreStatus(intent);
    }

    protected abstract void updateRestoreStatus(Intent intent);

    public void registerListener(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_RESTORE_STATUS);
        // The version check selects the registerReceiver overload that takes flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, filter);
    }

    public void unRegisterListener(Context context) {
        // Throws IllegalArgumentException when the receiver is not registered, so pair each call
        // with registerListener.
        context.unregisterReceiver(this);
    }
}
