/*
 * Checks the download flow on a metered network. Connectivity is faked as a validated mobile
 * network, and the DownloadHost shadow of DownloadManager records requests and feeds progress.
 * Home first shows a notification permission dialog and the metered warning, and nothing is queued
 * until the warning's OK is pressed. The test then feeds 50% progress, flips the request to paused
 * and back to running, and removes it. It checks the connection dialog, the resumed toast and the
 * failure dialog that follow.
 */
package com.telbeza.lonestar.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class DownloadControlTest {

    /**
     * Compared literally with the dialog's message, newlines included, so any change to that
     * wording fails the test.
     */
    private static final String METERED = "This device is currently connected to a metered network which may charge you for any data transferred\n\nDo you wish to Proceed?";

    @Test
    public void onAMeteredNetworkTheDownloadWaitsForOkAndPauseResumeAndCancelAreShown() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected, available mobile network: arguments are detailed state, type, subtype
            // 0, available, state.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // The capabilities are marked as having internet and being validated, then tied to the
            // active network.
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            // Shadow.extract returns the DownloadHost shadow behind the system DownloadManager, so
            // requests can be counted and changed.
            DownloadHost manager = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            DownloadHost.await(() -> showing(METERED) != null);
            // The permission dialog shows alongside the metered one; its positive button requests
            // POST_NOTIFICATIONS.
            AlertDialog permission = (AlertDialog) showing(app.getString(R.string.notification_permission));
            permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    shadowOf(home).getLastRequestedPermission().requestedPermissions);
            // Zero requests: the download waits for the metered OK.
            assertEquals(0, manager.getRequestCount());
            AlertDialog metered = (AlertDialog) showing(METERED);
            // On this dialog, OK is the negative button.
            assertEquals("Ok", metered.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            metered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Feeds progress for request 0, and the test expects the bar text to read 50%.
            DownloadHost.deliver(0, 50);
            TextView percent = home.findViewById(R.id.txt_progress_bar_text);
            DownloadHost.await(() -> "50%".equals(percent.getText().toString()));
            assertEquals("50%", percent.getText().toString());

            DownloadManager.Request request = manager.getRequest(0);
            // Setting the request to paused brings up the connection dialog. Setting it back to
            // running closes that dialog and shows the resumed toast.
            shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
            DownloadHost.await(() -> showing("Please check your internet connection") != null);
            Dialog paused = showing("Please check your internet connection");
            assertNotNull(paused);
            shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
            DownloadHost.await(() -> !paused.isShowing());
            assertFalse(paused.isShowing());
            assertTrue(ShadowToast.showedToast(app.getString(R.string.download_resumed)));

            ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(0);
            DownloadHost.await(() -> showing(app.getString(R.string.download_failed_msg)) != null);
            assertNotNull(showing(app.getString(R.string.download_failed_msg)));
        } finally {
            server.stop();
        }
    }

    /** The dialog showing this text as its message, or null. */
    static Dialog showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int id : new int[]{android.R.id.message, R.id.dialog_message}) {
                TextView text = dialog.isShowing() ? dialog.findViewById(id) : null;
                if (text != null && message.equals(text.getText().toString())) {
                    return dialog;
                }
            }
        }
        return null;
    }
}
