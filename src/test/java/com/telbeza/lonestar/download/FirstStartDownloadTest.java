/*
 * Checks a first start with no title on disk. Power-saver mode is on, so the home screen shows a
 * warning toast and enqueues lonestar.sample.zip as request 0. Progress text follows what
 * DownloadManager reports: 50% at half the bytes, and 99% when all bytes are in but the download
 * is still running. Only after success is the zip extracted under the files folder and deleted.
 * The home logo then shows the extracted poster image.
 */
package com.telbeza.lonestar.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class FirstStartDownloadTest {

    @Test
    public void firstStartDownloadsTheSampleShowsProgressExtractsAndShowsTheTitle() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Power-saver mode is set before the activity is built, so the download start sees it
            // and shows the toast.
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            File zip = DownloadHost.deliver(0, 50);
            assertEquals("lonestar.sample.zip", zip.getName());
            assertTrue(ShadowToast.showedToast("We noticed you're on battery saver mode, please stay on the app while we quickly download your content."));
            TextView percent = activity.findViewById(R.id.txt_progress_bar_text);
            DownloadHost.await(() -> "50%".equals(percent.getText().toString()));
            assertEquals("50%", percent.getText().toString());

            // All bytes are in while DownloadManager still reports the download running: it is
            // checked and extracted once DownloadManager reports it done.
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // Gives the full length while the status stays running from the earlier 50 percent
            // delivery. That leaves only the status to tell the app the download has finished.
            shadowOf(shadowOf(downloads).getRequest(0)).setBytesSoFar(zip.length());
            DownloadHost.await(() -> "99%".equals(percent.getText().toString()));
            assertEquals("99%", percent.getText().toString());
            // Fetches the same file again and marks request 0 successful. That is what lets the
            // app check and extract it.
            DownloadHost.deliver(0, 100);
            DownloadHost.await(() -> PrefUtils.getCurrentDownloadEntity().getDownloadStatus() == 5
                    && new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample/lonestar.sample.manifest").exists());
            File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample");
            assertTrue(new File(store, "lonestar.sample/meta/indexlist.json").exists());
            // The zip is gone once extraction is done.
            assertFalse(zip.exists());
            ImageView logo = activity.findViewById(R.id.img_title_logo);
            // The logo changes after extraction, so the test waits for a bitmap before comparing
            // its pixels with the extracted poster.
            DownloadHost.await(() -> logo.getDrawable() instanceof BitmapDrawable);
            assertTrue(BitmapFactory.decodeFile(new File(store, "lonestar.sample/logo/PosterImage.png").getPath())
                    .sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
        } finally {
            server.stop();
        }
    }
}
