/*
 * Gson fills both fields from the keys in the annotations. There are only getters, and a missing
 * key leaves its value null.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the community embed id list: the community of the product with this key.
 */
public class EmbedIdModelItem {
    @SerializedName("productKey")
    private String mProductKey;
    @SerializedName("embedId")
    private String mEmbedId;

    public String getProductKey() {
        return mProductKey;
    }

    public String getEmbedId() {
        return mEmbedId;
    }
}
