package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library (not served here), written for this project: the
 * outcome of a billing call, a response code of BillingClient.BillingResponseCode and a message.
 */
public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
