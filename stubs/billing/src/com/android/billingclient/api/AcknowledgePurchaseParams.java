package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library (not served here): names the purchase to
 * acknowledge.
 */
public final class AcknowledgePurchaseParams {
    private final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // This builds even when no purchase token was set, while the real library's build
            // throws IllegalArgumentException then.
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
