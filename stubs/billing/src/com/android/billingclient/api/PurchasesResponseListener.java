package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library (not served here): answer of a query of the
 * purchases the user owns.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
