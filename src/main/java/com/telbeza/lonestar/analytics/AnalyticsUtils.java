/*
 * Holds only string constants, so whatever writes these extras and event parameters and whatever
 * reads them must use the same names; changing a value breaks the side that still uses the old
 * one.
 */
package com.telbeza.lonestar.analytics;

/**
 * Names shared by the analytics code: the intent extras that carry the action of a push message,
 * and the parameter names of the purchase event.
 */
public class AnalyticsUtils {

    /** Extra naming the action of a push message: EXTRA_APPLINK_TYPE or EXTRA_LINK_TYPE. */
    public static final String EXTRA_ACTION_TYPE = "extra_action_type";
    /** Action: open an app by the package named in the link, or the link itself. */
    public static final String EXTRA_APPLINK_TYPE = "extra_applink_type";
    /**
     * Key of the extra paired with EXTRA_APPLINK_TYPE; only its name is defined here.
     */
    public static final String EXTRA_APPLINK_VALUE = "extra_applink_value";
    /** Action: open the link in the browser. */
    public static final String EXTRA_LINK_TYPE = "extra_link_type";
    /**
     * Key of the extra paired with EXTRA_LINK_TYPE.
     */
    public static final String EXTRA_LINK_VALUE = "extra_link_value";

    /**
     * Parameter keys of the purchase event; they are plain strings, so the sender and every reader
     * must match them exactly.
     */
    public static final String PURCHASED_PRODUCT_ID = "purchased_product_id";
    public static final String PURCHASED_PRODUCT_TRANSACTION_ID = "purchased_product_transaction_id";
    public static final String PURCHASED_PRODUCT_TRANSACTION_DATE = "purchased_product_transaction_date";
}
