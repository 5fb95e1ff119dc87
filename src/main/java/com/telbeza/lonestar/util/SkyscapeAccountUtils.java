/*
 * Helpers for the account and companion apps that go through Android services. The package manager
 * checks installed apps, view intents open store pages, and DataManager receives the signed-in
 * user id. Store redirects fall back from the store app to a web link. Failures are written to
 * FileLogger instead of being thrown.
 */
package com.telbeza.lonestar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.logger.FileLogger;
import com.telbeza.lonestar.managers.DataManager;

/**
 * Account linking state and the companion apps of the same publisher: whether one is installed
 * and how to reach its store page.
 */
public class SkyscapeAccountUtils {

    /**
     * True when a package with this name is installed on the device.
     */
    public static boolean isSkyscapeAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info, and the result is discarded. Only whether the
            // lookup throws NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the stored customer id to DataManager, so its user id and purchase checks follow the
     * latest sign-in or sign-out.
     */
    public static void setSkyscapeAccountLinkingInfo(Context context) {
        // Reads the id from PrefUtils at call time, so it must run after sign-in or sign-out has
        // stored or cleared that id.
        DataManager.getInstance(context).setUSER_ID(PrefUtils.getSkyscapeCustomerId());
    }

    /**
     * Opens the store page of packageName: the store app's market link first, and
     * storeUrl + packageName in the browser when no store app handles it.
     */
    public static void redirectToSkyscapeAppOnStore(Activity activity, String storeUrl, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            FileLogger.log(StandaloneApplication.getAppContext(), e.toString());
            // Retries through the one-argument overload with the concatenated web link. That
            // overload only logs when no app handles the link, so ActivityNotFoundException never
            // leaves this method.
            redirectToSkyscapeAppOnStore(activity, storeUrl + packageName);
        }
    }

    /**
     * Opens a store link. Nothing happens when no app can open it.
     */
    public static void redirectToSkyscapeAppOnStore(Activity activity, String storeUrl) {
        try {
            // Logs without rethrowing, so a device with neither a store app nor a browser just
            // stays on the current screen.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            FileLogger.log(StandaloneApplication.getAppContext(), e.toString());
        }
    }
}
