/*
 * Gson fills the fields from the keys named in the annotations. With only getters and no
 * constructor, nothing here changes them afterwards, and a missing key leaves its getter returning
 * null.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Profile of a customer as the group API returns it.
 */
public class CustomerData {
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    @SerializedName("profession")
    private String mProfession;

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getProfession() {
        return mProfession;
    }
}
