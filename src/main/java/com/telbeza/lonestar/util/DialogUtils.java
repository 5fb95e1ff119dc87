/*
 * Wraps androidx AlertDialog.Builder to build message, single-button, two-button and confirmation
 * dialogs. It also keeps one static ProgressDialog that every screen opens and closes through
 * showDialogProgress. Because that dialog is static, a later call from any screen replaces or
 * closes whatever an earlier screen opened. Show and hide calls must therefore pair up across the
 * whole app.
 */
package com.telbeza.lonestar.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's alert, confirmation and progress dialogs. The get... methods only build a
 * dialog and the caller shows it; showAlertDialog, alert, createAlertDialog and showDialogProgress
 * show it themselves.
 */
public class DialogUtils {

    /**
     * The single progress dialog shared by all screens; showDialogProgress(..., false) closes it.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * Shows a message with an OK button that just closes it, and returns the shown dialog so the
     * caller can dismiss it later.
     */
    public static AlertDialog showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        // Shown before returning, so the caller gets a visible dialog and keeps the reference only
        // for a later dismiss().
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows a message without a title. The OK button runs the listener; a null listener just
     * closes the dialog.
     */
    public static void alert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // Builder.show() builds and displays in one step, and the result is dropped. The caller
        // therefore cannot close this dialog from code; only its button or a cancel closes it.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Shows the shared progress dialog with the message, or closes it when show is false. Showing
     * again replaces a dialog that is still open.
     */
    public static void showDialogProgress(Context context, String message, boolean show) {
        // Any dialog still open is closed first, whether hiding or showing, so at most one
        // progress dialog exists at a time.
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            try {
                // dismiss() throws IllegalArgumentException when its window is already detached.
                // Swallowing it lets the reference below be cleared anyway.
                sProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen that showed it is gone, and its window with it.
            }
        }
        // Cleared unconditionally, so a dialog that was no longer showing is also forgotten.
        sProgressDialog = null;
        // A null context shows nothing. A call with show false, and any context or null, only
        // closes the current dialog.
        if (show && context != null) {
            // An empty title with indeterminate true gives a spinner with only the message.
            sProgressDialog = ProgressDialog.show(context, "", message, true);
        }
    }

    /**
     * A dialog with one button. A null listener makes the button just close the dialog.
     */
    public static AlertDialog getSingleButtonDialog(Context context, String title, String message,
                                                    String buttonLabel,
                                                    DialogInterface.OnClickListener listener) {
        // Built with create() but not shown, so the caller can change settings such as cancelable
        // first, as the update prompt does.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel, listener)
                .create();
    }

    /**
     * A dialog with two buttons: the first label is the positive button and the second the
     * negative one. A null listener makes its button just close the dialog.
     */
    public static AlertDialog getTwoButtonDialog(Context context, String title, String message,
                                                 String firstButtonLabel,
                                                 DialogInterface.OnClickListener firstListener,
                                                 String secondButtonLabel,
                                                 DialogInterface.OnClickListener secondListener) {
        // A null listener still shows its button. AlertDialog closes itself after any button
        // click, so listeners need not dismiss it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(firstButtonLabel, firstListener)
                .setNegativeButton(secondButtonLabel, secondListener)
                .create();
    }

    /**
     * A confirmation dialog: OK runs onConfirm, and the button named otherButtonLabel runs
     * onOther. Both close the dialog.
     */
    public static Dialog getInfoDialog(Context context, String title, String message,
                                       String otherButtonLabel, Runnable onConfirm,
                                       Runnable onOther) {
        // Both Runnables are called without a null check, so callers must pass both.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // another dialog does so after this one is closing.
                    dialog.dismiss();
                    onConfirm.run();
                })
                .setNegativeButton(otherButtonLabel, (dialog, which) -> {
                    dialog.dismiss();
                    onOther.run();
                })
                .create();
    }

    /**
     * Shows a two-button dialog: the positive button runs onPositive and the negative one runs
     * onNegative. cancelable decides whether Back or a tap outside closes it.
     */
    public static void createAlertDialog(Context context, String title, String message,
                                         String positiveLabel, String negativeLabel,
                                         Runnable onPositive, Runnable onNegative,
                                         boolean cancelable) {
        // Unlike getInfoDialog, these lambdas do not dismiss; AlertDialog's own close after a
        // button click does it. When the dialog is cancelable, a Back or outside-tap cancel runs
        // neither Runnable.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, (dialog, which) -> onPositive.run())
                .setNegativeButton(negativeLabel, (dialog, which) -> onNegative.run())
                .show();
    }
}
