package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library (not served here): told of purchases the user made
 * on the store. The list is null when the result is not OK.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
