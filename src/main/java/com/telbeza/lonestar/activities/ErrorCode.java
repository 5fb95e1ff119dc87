/*
 * Maps each ErrorCode number in the answer to a constant. value holds that number, and zero means
 * success.
 */
package com.telbeza.lonestar.activities;

/**
 * The "ErrorCode" number of the serial-number/voucher answer (also kept in
 * purchaseInformation.json).
 */
public enum ErrorCode {
    SUCCESS(0),
    PRODUCT_NOT_ASSIGNED(1),
    UNHANDLED_EXCEPTION(2);

    public final int value;

    ErrorCode(int value) {
        this.value = value;
    }
}
