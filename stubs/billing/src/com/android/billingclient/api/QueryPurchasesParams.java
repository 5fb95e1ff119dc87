package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing library (not served here): the product type whose owned
 * purchases are asked for.
 */
public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return mProductType;
    }

    public static final class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // A null product type builds here, while the real library's build throws.
            return new QueryPurchasesParams(mProductType);
        }
    }
}
