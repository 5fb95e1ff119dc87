/*
 * Sends users to the store pages of related packages through SkyscapeAccountUtils, and decides on
 * and shows the update prompt. checkIfAppUpdateRequired compares the installed versionName with
 * the minimum version of BaseActivity.title using compareVersions. directUserToUpdateApplication
 * then sets the PrefUtils flag that the check reads first. A package name is appended to STORE_URL
 * for the web fallback.
 */
package com.telbeza.lonestar.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.repository.models.Title;

/**
 * Store links to the publisher's other apps, and the app-update check against the minimum Android
 * version named in the title manifest.
 */
public class SkyscapeApplicationsUtils {

    /**
     * Package names are appended to this prefix, so it must end with the id query parameter.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String SML_APP_PACKAGE = "com.telbeza.android.ui";
    private static final String SKILLSHUB_APP_PACKAGE = "com.telbeza.skillshub";

    public static void smlAppLinking(Activity activity) {
        SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(activity, STORE_URL, SML_APP_PACKAGE);
    }

    public static void skillshubLinking(Activity activity) {
        SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(activity, STORE_URL, SKILLSHUB_APP_PACKAGE);
    }

    public static void buzzOrBuzzContinuumLinking(Activity activity, String appPackage) {
        SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(activity, STORE_URL, appPackage);
    }

    /**
     * True when the update prompt has not been shown since launch and the installed version is
     * lower than the title's minimum Android version. Without a title, a minimum version or an
     * installed version name, no update is required.
     */
    public static boolean checkIfAppUpdateRequired(Context context) {
        Title title = BaseActivity.title;
        // BaseActivity.title is shared static state, so the answer depends on whether a title has
        // been loaded when this runs.
        if (!PrefUtils.isNotUpdateDialogShown() || title == null
                || title.getMinimumVersionAndroid() == null) {
            return false;
        }
        String installedVersion = getInstalledVersion(context);
        // Example: installed "3.9" against minimum "3.10" compares 9 with 10 and gives -1, so an
        // update is required. Equal versions give 0 and no update.
        return installedVersion != null
                && compareVersions(installedVersion, title.getMinimumVersionAndroid()) < 0;
    }

    /**
     * Asks the user to update from the store and records that the prompt was shown. A forced
     * update cannot be put off: its only button opens the store and closes the screen.
     */
    public static void directUserToUpdateApplication(Activity activity) {
        // Recorded before the dialog is built, so the flag stays set even if the user leaves
        // without tapping a button.
        PrefUtils.setPrefUpdateDialogShown(true);
        String title = activity.getResources().getString(R.string.shortName);
        String message = "A new version of this app is available. Please update to continue.";
        // A null title falls back to the optional prompt instead of the forced one.
        boolean forceUpdate = BaseActivity.title != null && BaseActivity.title.ismForceUpdate();
        if (forceUpdate) {
            androidx.appcompat.app.AlertDialog dialog = DialogUtils.getSingleButtonDialog(activity,
                    title, message, "Update", (d, which) -> {
                        SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(activity, STORE_URL,
                                activity.getPackageName());
                        activity.finish();
                    });
            // Not cancelable, so Back and outside taps do nothing. The only way out is Update,
            // which opens the store and finishes this activity.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Later has a null listener, so it only closes the dialog. Back also closes it,
            // because the builder's default stays cancelable.
            DialogUtils.getTwoButtonDialog(activity, title, message, "Update",
                    (d, which) -> SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(activity,
                            STORE_URL, activity.getPackageName()),
                    "Later", null).show();
        }
    }

    private static String getInstalledVersion(Context context) {
        try {
            // versionName can be null when the manifest sets none, and checkIfAppUpdateRequired
            // treats that as no update.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted version names part by part as numbers, so "3.10" is higher than "3.9". A
     * missing or unreadable part counts as 0, and the non-digits of a part are ignored.
     */
    static int compareVersions(String first, String second) {
        // trim drops outer spaces, and split drops trailing empty parts, so "3.1." reads as the
        // parts 3 and 1.
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        // The shorter list counts as padded with zeros, so "3" equals "3.0" and "3.0.1" is above
        // "3".
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            long a = i < firstParts.length ? parsePart(firstParts[i]) : 0;
            long b = i < secondParts.length ? parsePart(secondParts[i]) : 0;
            if (a != b) {
                // The first part that differs decides the result, whatever the later parts hold.
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        try {
            // Example: "2b" keeps only its digits and reads as 2. A part with no digits, or one
            // too long for a long, makes parseLong throw, so it counts as 0.
            return Long.parseLong(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
