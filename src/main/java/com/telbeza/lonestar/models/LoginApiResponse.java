/*
 * Gson maps the lower-case keys of the log-in answer to these fields. A key the answer leaves out
 * makes its getter return null.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the log-in call. status is "success" when email and password matched; otherwise
 * message says why not.
 */
public class LoginApiResponse {
    @SerializedName("status")
    private String mStatus;
    @SerializedName("message")
    private String mMessage;
    /**
     * With getters alone, each field is fixed once Gson has filled it.
     */
    @SerializedName("customerId")
    private String mCustomerId;
    @SerializedName("profession")
    private String mProfession;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getProfession() {
        return mProfession;
    }
}
