/*
 * Tests the backup offer that follows sign-in. The first test seeds a server backup for customer
 * 100001 over plain HTTP. It then delivers a link sign-in result to home and runs the services the
 * app queued: CheckBackupService shows an offer, and accepting it leads to RestoreService, a
 * success toast and the restored favourite. The second test has no backup on the server, shows no
 * offer and gets a failure toast from a direct restore. The run helper plays the system's part in
 * starting queued services.
 */
package com.telbeza.lonestar.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.service.CheckBackupService;
import com.telbeza.lonestar.service.RestoreService;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class RestoreOfferTest {

    @Test
    public void signingInOffersTheServersBackupAndReportsTheRestore() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            // Another install of the account backed up one favourite.
            HttpURLConnection backup = (HttpURLConnection) new URL(System.getProperty("lonestar.vendor.url")
                    + "/syncapi.vendor.example/api/v1/backup").openConnection();
            backup.setDoOutput(true);
            backup.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = backup.getOutputStream()) {
                out.write(("{\"customerid\":\"100001\",\"productKey\":\"lonestar\",\"topicsHistory\":[],\"topics\":"
                        + "[{\"mTargetId\":\"T101\",\"mTopicTitle\":\"Asthma\",\"mTopicURL\":\"content/HTML/asthma.htm\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // A 200 confirms that the server holds the backup before the app asks for it.
            assertEquals(200, backup.getResponseCode());
            PrefUtils.setSkyscapeCustomerId("100001");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Request code 1 with the link action stands in for the sign-in screen returning to
            // home.
            shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("account_link_action", "link"));

            run(CheckBackupService.class);
            String offer = home.getString(R.string.backup_available_msg);
            DownloadHost.await(() -> offer(offer) != null);
            offer(offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Yes"
            run(RestoreService.class);
            String done = home.getString(R.string.restore_success_msg);
            DownloadHost.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(done, ShadowToast.getTextOfLatestToast());
            // The restored favourite is the Asthma entry seeded above.
            assertEquals("Asthma", PrefUtils.getFavoriteTopics()[0].getTopicTitle());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNoBackupOnTheServerNothingIsOfferedAndARestoreReportsFailure() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            PrefUtils.setSkyscapeCustomerId("100001");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("account_link_action", "link"));
            run(CheckBackupService.class);
            // RestoreService is started directly, without any offer being accepted, so the failure
            // comes from the empty server.
            Robolectric.buildService(RestoreService.class, new Intent().putExtra("user_id", "100001")).create().startCommand(0, 2);
            String failed = home.getString(R.string.restore_fail_msg);
            DownloadHost.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // With no server backup, CheckBackupService shows no offer dialog.
            assertNull(offer(home.getString(R.string.backup_available_msg)));
        } finally {
            server.stop();
        }
    }

    /** Starts the service the app asked for, as Android would. */
    private static void run(Class<? extends Service> service) throws InterruptedException {
        DownloadHost.await(() -> true);
        Intent intent;
        // Reads the queue of started services until the first intent whose component names the
        // wanted class. Intents passed over are used up and not seen again.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(service.getName()));
        // Builds the service from the intent the app sent, with start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Returns the AlertDialog that is showing with this message, or null. Dialogs that were shown
     * and then closed are skipped.
     */
    private static AlertDialog offer(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
