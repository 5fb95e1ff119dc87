/*
 * Gson model for the account-status answer; Gson fills the private fields by reflection, so each
 * getter returns null when its key is absent from the JSON.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the account-status call: {"accountStatus":{"status":"Active"}}. A status of
 * "Deactivated" means the account was deleted.
 */
public class UserAccountStatusAPIResponse {
    @SerializedName("accountStatus")
    private AccountStatus mAccountStatus;

    public AccountStatus getAccountStatus() {
        return mAccountStatus;
    }

    public static class AccountStatus {
        @SerializedName("status")
        private String mStatus;

        public String getStatus() {
            return mStatus;
        }
    }
}
