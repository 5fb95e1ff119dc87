package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library (not served here): answer of an acknowledgement.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
