/*
 * The purchase check reads the receipts stored on disk for USER_ID, then the serial number and
 * voucher flags in PrefUtils. It therefore answers for whichever user id was set last.
 */
package com.telbeza.lonestar.managers;

import android.content.Context;

import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.PrefUtils;

import java.io.File;

/**
 * Holds the current user id and answers whether that user has bought the full content. The id is
 * read from the stored customer id when the instance is created and is refreshed by
 * SkyscapeAccountUtils.setSkyscapeAccountLinkingInfo after a sign-in or sign-out.
 */
public class DataManager {

    private static DataManager sInstance;
    private final Context mContext;
    /**
     * Changes only through setUSER_ID; a new instance reads the stored customer id again.
     */
    private String USER_ID;

    private DataManager(Context context) {
        mContext = context.getApplicationContext();
        USER_ID = PrefUtils.getSkyscapeCustomerId();
    }

    /**
     * One instance per application; a new application (as each Robolectric test makes) gets a new
     * one.
     */
    public static synchronized DataManager getInstance(Context context) {
        // Comparing the application context replaces the instance when the application changes,
        // and USER_ID is then read afresh from preferences.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DataManager(context);
        }
        return sInstance;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String userId) {
        USER_ID = userId;
    }

    /**
     * A user has purchased when a receipt is stored in <files>/<user id>/Receipts, or a serial
     * number or a voucher gave them the full content. This is the same rule the download manager
     * uses to pick the edition it downloads.
     */
    public boolean isPurchasedUser() {
        // The disk check runs first; the preference flags are read only when no receipt is found.
        return isReceiptAvailable() || PrefUtils.isSerialNumberAvailable()
                || PrefUtils.isVoucherBasedPurchase();
    }

    private boolean isReceiptAvailable() {
        File receiptDirectory = new File(TitleSchemaHelper.getTitleManifestStorePath(mContext)
                + File.separator + USER_ID + File.separator + TitleSchemaHelper.LOCATION_RECEIPTS);
        // list returns null when the path is missing or is not a directory, which counts as no
        // receipt, as does an empty directory.
        String[] receipts = receiptDirectory.list();
        return receipts != null && receipts.length > 0;
    }
}
