/*
 * Gson model that holds only the store product id of an in-app product; the id is null when the
 * key is absent.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * A one-time in-app product of an edition, read by Gson from the edition's "mInAppProducts".
 */
public class InAppProduct {
    @SerializedName("mProductId")
    private String mProductId;

    public String getProductId() {
        return mProductId;
    }
}
