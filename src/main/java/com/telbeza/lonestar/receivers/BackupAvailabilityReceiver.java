/*
 * A broadcast receiver that subclasses complete with onReceive; registerListener attaches it at
 * runtime to the backup-availability action, and unRegisterListener must be called with the same
 * context to detach it.
 */
package com.telbeza.lonestar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the answer of CheckBackupService: the boolean extra "is_backup_available" tells whether
 * the server holds a backup for the user.
 */
public abstract class BackupAvailabilityReceiver extends BroadcastReceiver {

    public static final String ACTION_BACKUP_AVAILABILITY = "com.telbeza.lonestar.action.BACKUP_AVAILABILITY";

    public void registerListener(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_BACKUP_AVAILABILITY);
        // The version check picks the registerReceiver overload that accepts flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, filter);
    }

    public void unRegisterListener(Context context) {
        // Throws IllegalArgumentException when the receiver is not registered, so each call must
        // pair with registerListener.
        context.unregisterReceiver(this);
    }
}
