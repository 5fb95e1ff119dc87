/*
 * Checks that a buyer's edition downloads into a folder named after their customer id. The served
 * folder is built from the stubs: the sample edition and its manifest are copied under the name
 * lonestar.ed2, next to the title manifest. With a customer id, a receipt and the purchased
 * product and edition stored, opening the home screen must enqueue lonestar.ed2.zip. It must then
 * extract it under files/100001 and write the served manifest there, without creating a sample
 * folder.
 */
package com.telbeza.lonestar.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class PurchaserDownloadTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPurchasersEditionDownloadsIntoTheirOwnFolder() throws Exception {
        // The temporary folder rule deletes the served folder after the test.
        Path served = folder.newFolder().toPath(), title = Paths.get("stubs/title");
        SampleTitle.copy(title.resolve("lonestar.manifest"), served.resolve("lonestar.manifest"));
        SampleTitle.copy(title.resolve("lonestar.sample"), served.resolve("lonestar.ed2"));
        SampleTitle.copy(title.resolve("lonestar.sample.manifest"), served.resolve("lonestar.ed2.manifest"));
        // The stub server serves this folder instead of stubs/title.
        StubServer server = DownloadHost.start(served.toFile());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // BaseActivity.title is a static field that other code in the same process sets, so it
            // is cleared before this home screen starts.
            BaseActivity.title = null;
            // The store purchase of the current edition, kept as the purchase screen keeps it.
            PrefUtils.setSkyscapeCustomerId("100001");
            new SkyscapeTitleAPI(app).saveReceiptData("100001", "{\"productId\":\"lonestar.ed2\"}");
            PrefUtils.setPurchasedProductId("lonestar.ed2");
            PrefUtils.setPurchasedEdition("ed2");

            Robolectric.buildActivity(HomeActivity.class).setup();
            File zip = DownloadHost.deliver(0, 100);
            assertEquals("lonestar.ed2.zip", zip.getName());
            File store = new File(app.getFilesDir(), "100001");
            File stamp = new File(store, "lonestar.ed2.manifest");
            // Waits until the manifest file has content, not just until it exists, before its text
            // is compared.
            DownloadHost.await(() -> PrefUtils.getCurrentDownloadEntity().getDownloadStatus() == 5 && stamp.length() > 0);
            assertTrue(new File(store, "lonestar.ed2/meta/indexlist.json").exists());
            assertEquals(Files.readString(served.resolve("lonestar.ed2.manifest")), Files.readString(stamp.toPath()));
            assertFalse(new File(app.getFilesDir(), "sample").exists());
        } finally {
            server.stop();
        }
    }
}
