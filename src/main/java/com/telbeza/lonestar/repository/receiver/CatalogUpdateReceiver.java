/*
 * Turns the catalog-updated broadcast into a call to setCatalogLastUpdatedTime. registerListener
 * must be called before an update can be heard, and unRegisterListener must later be called with
 * the same context. The receiver is registered as not exported, so only broadcasts from this app
 * reach it.
 */
package com.telbeza.lonestar.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Hears that SkyscapeTitleManager.downloadOrUpdateCatalogContents stored a new catalog. The
 * subclass records the time of the update.
 */
public abstract class CatalogUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_CATALOG_UPDATED = "com.telbeza.lonestar.action.CATALOG_UPDATED";

    public abstract void setCatalogLastUpdatedTime();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is read from the intent; the arrival of the broadcast is the whole signal.
        setCatalogLastUpdatedTime();
    }

    public void registerListener(Context context) {
        ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION_CATALOG_UPDATED),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unRegisterListener(Context context) {
        context.unregisterReceiver(this);
    }
}
