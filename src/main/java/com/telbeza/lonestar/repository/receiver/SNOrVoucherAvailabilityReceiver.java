/*
 * Turns the availability broadcast into one call to updateSNOrVoucherInformationForUser, passing
 * the JSON text from the extra. Register before making the request so the answer is not missed,
 * and unregister with the same context afterwards. Registration is not exported, so other apps
 * cannot deliver this action.
 */
package com.telbeza.lonestar.repository.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Hears the answer of SkyscapeTitleManager.apiCallForSNOrVoucherAvailability and hands the
 * server's JSON text (ErrorCode, Message, RequestType, Data) to the subclass.
 */
public abstract class SNOrVoucherAvailabilityReceiver extends BroadcastReceiver {

    public static final String ACTION_SN_OR_VOUCHER_AVAILABILITY = "com.telbeza.lonestar.action.SN_OR_VOUCHER_AVAILABILITY";
    public static final String EXTRA_SN_OR_VOUCHER_DATA = "sn_or_voucher_data";

    public abstract void updateSNOrVoucherInformationForUser(String data);

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the extra is missing, and that null is passed on
        // unchanged, so the subclass has to handle it.
        updateSNOrVoucherInformationForUser(intent.getStringExtra(EXTRA_SN_OR_VOUCHER_DATA));
    }

    public void registerListener(Context context) {
        ContextCompat.registerReceiver(context, this, new IntentFilter(ACTION_SN_OR_VOUCHER_AVAILABILITY),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unRegisterListener(Context context) {
        context.unregisterReceiver(this);
    }
}
