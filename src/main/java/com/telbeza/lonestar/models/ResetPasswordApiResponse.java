/*
 * Gson fills the single field; an answer without "message" leaves it null.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the reset-password call; message is shown to the user.
 */
public class ResetPasswordApiResponse {
    @SerializedName("message")
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
