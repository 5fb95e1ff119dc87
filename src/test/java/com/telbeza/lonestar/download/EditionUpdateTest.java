/*
 * Checks whether the app downloads a title again based on the timestamp in its edition manifest.
 * With a local manifest equal to the server's, opening the home screen enqueues nothing. With an
 * older stamp, a check downloads request 0, extracts it and writes the server's stamp locally. A
 * second check with an older stamp delivers request 1 with damaged bytes and expects the entity
 * status to settle at 2 with the older manifest kept. Request ids count up across both checks,
 * which is why the second delivery is id 1.
 */
package com.telbeza.lonestar.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class EditionUpdateTest {

    @Test
    public void aNewerEditionTimestampDownloadsAgainAndTheSameOneDoesNot() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            SampleTitle.install(app);
            String serverStamp = Files.readString(new File("stubs/title/lonestar.sample.manifest").toPath());
            File local = new File(app.getFilesDir(), "sample/lonestar.sample.manifest");
            Files.writeString(local.toPath(), serverStamp);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            DownloadHost manager = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
            // Waits a fixed 3 s of real time while the main looper runs, giving the app's startup
            // check time to enqueue a request before the count is checked.
            long end = System.currentTimeMillis() + 3000;
            DownloadHost.await(() -> System.currentTimeMillis() > end);
            assertEquals(0, manager.getRequestCount());

            // Trims and parses the server stamp, then subtracts one. For example, "120" becomes
            // "119", which is older than the server's.
            String older = String.valueOf(Long.parseLong(serverStamp.trim()) - 1);
            Files.writeString(local.toPath(), older);
            activity.downloadOrUpdateTitleContents();
            DownloadHost.deliver(0, 100);
            // Both conditions are checked in one wait, so the assertions below run once both hold,
            // or after the 20 s limit.
            DownloadHost.await(() -> PrefUtils.getCurrentDownloadEntity().getDownloadStatus() == 5
                    && readable(local).equals(serverStamp));
            assertEquals(serverStamp, readable(local));
            assertEquals(1, manager.getRequestCount());

            // A damaged zip fails to extract, and the older edition manifest stays for the next check.
            Files.writeString(local.toPath(), older);
            activity.downloadOrUpdateTitleContents();
            // Delivers at 50 percent, so the request stays running and the app does not yet act on
            // the file.
            File zip = DownloadHost.deliver(1, 50);
            byte[] damaged = Files.readAllBytes(zip.toPath());
            // Zeroes every byte from offset 30 to the end, keeping the file length unchanged.
            Arrays.fill(damaged, 30, damaged.length, (byte) 0);
            Files.write(zip.toPath(), damaged);
            // The request is marked successful only after the bytes are damaged, so the app's next
            // query sees a finished download whose content cannot be extracted.
            shadowOf(manager.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(manager.getRequest(1)).setBytesSoFar(damaged.length);
            DownloadHost.await(() -> PrefUtils.getCurrentDownloadEntity().getDownloadStatus() == 2);
            // Waits 2 more seconds, then checks that the status is still 2 and did not move on
            // later.
            long settled = System.currentTimeMillis() + 2000;
            DownloadHost.await(() -> System.currentTimeMillis() > settled);
            assertEquals(2, PrefUtils.getCurrentDownloadEntity().getDownloadStatus());
            assertEquals(older, readable(local));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns an empty string when the file cannot be read. This keeps an await condition from
     * throwing while the manifest is missing or being rewritten.
     */
    private static String readable(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
