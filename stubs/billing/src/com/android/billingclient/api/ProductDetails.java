package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Play Billing library (not served here): a product the store sells, with
 * its price. A one-time product has a one-time offer; a subscription has one offer with one
 * pricing phase.
 */
public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType, String formattedPrice) {
        mProductId = productId;
        mProductType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            mOneTimePurchaseOfferDetails = null;
            // Every subscription here gets exactly one offer, whose token is the product id with
            // ":offer" appended, and one pricing phase at the manifest price text. The Play store
            // gives its own offer tokens and phases.
            mSubscriptionOfferDetails = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":offer", formattedPrice));
        } else {
            mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
            mSubscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    /**
     * Null for a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    /**
     * Null for a one-time product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String offerToken, String formattedPrice) {
            mOfferToken = offerToken;
            mPricingPhases = new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)));
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String mFormattedPrice;

        PricingPhase(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
