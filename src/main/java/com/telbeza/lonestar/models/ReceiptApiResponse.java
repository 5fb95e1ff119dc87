/*
 * Gson maps the capitalised keys to the fields and fills a Receipt for each Data entry.
 * BillingViewModel.parseReceiptResponse reads the status, message and receipts.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the receipt verification call, in the store API's key style:
 * {"Status":"success","Message":"","Data":[{"ProductId":"…","OrderId":"…","PurchaseDate":"…",
 * "ExpiryDate":"…","IsExpired":false}]}. Status is "success" when the receipts were checked;
 * Data has one entry per verified purchase.
 */
public class ReceiptApiResponse {
    @SerializedName("Status")
    private String mStatus;
    @SerializedName("Message")
    private String mMessage;
    /**
     * Null when Data is absent; parseReceiptResponse treats that like an empty list.
     */
    @SerializedName("Data")
    private List<Receipt> mData;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<Receipt> getData() {
        return mData;
    }

    /**
     * Static, so Gson can build entries without an enclosing answer.
     */
    public static class Receipt {
        @SerializedName("ProductId")
        private String mProductId;
        @SerializedName("OrderId")
        private String mOrderId;
        @SerializedName("PurchaseDate")
        private String mPurchaseDate;
        /**
         * BillingViewModel.isPast reads this value, with a null one counting as not past.
         */
        @SerializedName("ExpiryDate")
        private String mExpiryDate;
        /**
         * A primitive boolean, so an answer without IsExpired reads as false, that is, not
         * expired.
         */
        @SerializedName("IsExpired")
        private boolean mIsExpired;

        public String getProductId() {
            return mProductId;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getPurchaseDate() {
            return mPurchaseDate;
        }

        public String getExpiryDate() {
            return mExpiryDate;
        }

        public boolean isExpired() {
            return mIsExpired;
        }
    }
}
