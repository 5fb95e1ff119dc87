package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play Billing library (not served here): the products, each with its
 * type, whose details are asked for.
 */
public final class QueryProductDetailsParams {
    private final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return mProductList;
    }

    public static final class Builder {
        private List<Product> mProductList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            mProductList = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            // Nothing is checked here. The real library refuses an empty product list or products
            // of mixed types.
            return new QueryProductDetailsParams(mProductList);
        }
    }

    public static final class Product {
        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return mProductId;
        }

        String getProductType() {
            return mProductType;
        }

        public static final class Builder {
            private String mProductId;
            private String mProductType;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                // A missing id or type still builds here; the real library's build throws.
                return new Product(mProductId, mProductType);
            }
        }
    }
}
