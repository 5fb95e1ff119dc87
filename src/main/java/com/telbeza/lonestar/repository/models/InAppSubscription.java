/*
 * Gson model of one purchase option. The price is its only part that can change after loading; the
 * id and the type stay as the manifest gave them.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase option of the title, read by Gson from the "mInAppSubscriptions" list of the title
 * manifest. The type tells a one-time product from a subscription; the price is filled in from
 * the store's product details once they arrive.
 */
public class InAppSubscription {
    @SerializedName("mProductId")
    private String mProductId;
    @SerializedName("mType")
    private String mType;
    @SerializedName("mPrice")
    private String mPrice;

    public String getProductId() {
        return mProductId;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Overwrites whatever price the manifest held. Until this is called, getPrice returns the
     * manifest value, which may be null.
     */
    public void setPrice(String price) {
        this.mPrice = price;
    }
}
