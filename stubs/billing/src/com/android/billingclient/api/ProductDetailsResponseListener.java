package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Google Play Billing library (not served here): answer of a product query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
