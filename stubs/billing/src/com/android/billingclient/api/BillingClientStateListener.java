package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library (not served here): told when the connection to the
 * store is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
