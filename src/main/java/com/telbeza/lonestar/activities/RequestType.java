/*
 * Each constant carries the exact RequestType text in value, spelled like the constant's name, so
 * value and name() give the same string.
 */
package com.telbeza.lonestar.activities;

/**
 * How a customer got the full content, as the "RequestType" text of the serial-number/voucher
 * answer (also kept in purchaseInformation.json).
 */
public enum RequestType {
    VOUCHER_BASED("VOUCHER_BASED"),
    SERIAL_NUMBER_BASED("SERIAL_NUMBER_BASED"),
    SERIALNUMBER_VOUCHER_BASED("SERIALNUMBER_VOUCHER_BASED");

    public final String value;

    RequestType(String value) {
        this.value = value;
    }
}
