package com.telbeza.lonestar.download;

import static org.junit.Assert.assertEquals;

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
            long end = System.currentTimeMillis() + 3000;
            DownloadHost.await(() -> System.currentTimeMillis() > end);
            assertEquals(0, manager.getRequestCount());

            Files.writeString(local.toPath(), String.valueOf(Long.parseLong(serverStamp.trim()) - 1));
            activity.downloadOrUpdateTitleContents();
            DownloadHost.deliver(0, 100);
            DownloadHost.await(() -> PrefUtils.getCurrentDownloadEntity().getDownloadStatus() == 5
                    && readable(local).equals(serverStamp));
            assertEquals(serverStamp, readable(local));
            assertEquals(1, manager.getRequestCount());
        } finally {
            server.stop();
        }
    }

    private static String readable(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
