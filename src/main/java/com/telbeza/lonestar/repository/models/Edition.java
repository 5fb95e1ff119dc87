/*
 * Plain Gson model of one edition. Gson fills the fields from keys spelled like the field names,
 * and the getters return them as read, so any key that is absent from the manifest comes back
 * null.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One edition of the title, read by Gson from the "mEditions" list of the title manifest.
 */
public class Edition {
    @SerializedName("mEditionId")
    private String mEditionId;
    @SerializedName("mLongDisplayName")
    private String mLongDisplayName;
    @SerializedName("mMediaURL")
    private String mMediaURL;
    @SerializedName("mInAppProducts")
    private ArrayList<InAppProduct> mInAppProducts;

    public String getEditionId() {
        return mEditionId;
    }

    public String getLongDisplayName() {
        return mLongDisplayName;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public ArrayList<InAppProduct> getInAppProducts() {
        return mInAppProducts;
    }
}
