/*
 * Exercises what home and about fetch from the stub server. The first test builds a served folder
 * with a catalog and a voucher splash, then redeems the voucher for a registered customer. A home
 * session downloads both, and the test resets the session counter by reflection so the next home
 * shows the splash. It then checks the image and the timing of the splash across a stop and a
 * restart. The second test checks that the first licence tap fetches the agreement and the next
 * tap opens it.
 */
package com.telbeza.lonestar.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.AboutActivity;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.VoucherSplashActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class CatalogSplashLicenseTest {

    /**
     * Gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void homeFetchesTheCatalogAndTheVoucherSplashWhichTheNextSessionShows() throws Exception {
        // The served folder mirrors the server's layout; stubs/title is a path relative to the
        // working directory.
        Path served = folder.newFolder().toPath(), title = Paths.get("stubs/title");
        SampleTitle.copy(title.resolve("catalog"), served.resolve("catalog"));
        SampleTitle.copy(title.resolve("lonestar.sample/logo/PosterImage.png"), served.resolve("splash/SPLASH7/welcome.png"));
        // The duration of 2 here is expected below as a splash_duration extra of 2000.
        Files.writeString(served.resolve("splash/SPLASH7/splash.json"), "{\"sp1\":{\"duration\":2,\"splash_1X\":\"welcome.png\"}}");
        Files.writeString(served.resolve("splash/SPLASH7.manifest"), "20250101000000");
        // Started with the served folder, so the catalog and splash files above are what home
        // downloads.
        StubServer server = DownloadHost.start(served.toFile());
        try {
            // A signed-in customer who redeemed voucher SPLASH7 on another device.
            server.addVoucher("SPLASH7", "lonestar.ed2", 30);
            // Registers first, then redeems SPLASH7 for customer 100001. Each post fails the test
            // unless it gets a 200.
            post(server, "/myaccount.registration.example/register", "email=reader%40example.org&password=secret");
            post(server, "/storeapi.vendor.example/api/snorvoucher", "{\"CustomerID\":\"100001\",\"VoucherCode\":\"SPLASH7\"}");
            PrefUtils.setSkyscapeCustomerId("100001");
            // BaseActivity.title is static and outlives a single activity, so it is cleared to
            // make home load the title afresh.
            BaseActivity.title = null;
            Application app = RuntimeEnvironment.getApplication();
            File catalog = new File(app.getFilesDir(), "catalog"), splash = new File(app.getFilesDir(), "splash/SPLASH7");

            Robolectric.buildActivity(HomeActivity.class).setup();
            // The wait ends only once the splash manifest, a catalog update time other than "0"
            // and the catalog images manifest are all in place.
            DownloadHost.await(() -> new File(splash, "SPLASH7.manifest").exists() && !PrefUtils.getCatalogLastUpdated().equals("0")
                    && new File(catalog, "Lonestar_catalog_images.manifest").exists());
            // The downloaded catalog.json must match the served file byte for byte.
            assertArrayEquals(Files.readAllBytes(served.resolve("catalog/catalog.json")), Files.readAllBytes(catalog.toPath().resolve("catalog.json")));
            assertTrue(new File(catalog, "Lonestar_catalog_images/drug_guide.png").exists());
            assertNotEquals("0", PrefUtils.getCatalogLastUpdated());

            // sessionDepth is a private static field, so reflection opens it and setInt takes null
            // as its owner.
            Field sessionDepth = BaseActivity.class.getDeclaredField("sessionDepth");
            sessionDepth.setAccessible(true);
            sessionDepth.setInt(null, 0); // the app left the foreground; a new session begins
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // On the new session, home's next started activity is the voucher splash.
            Intent shown = shadowOf(home).getNextStartedActivity();
            assertEquals(VoucherSplashActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(2000, shown.getLongExtra("splash_duration", 0));
            ActivityController<VoucherSplashActivity> controller = Robolectric.buildActivity(VoucherSplashActivity.class, shown).setup();
            VoucherSplashActivity splashScreen = controller.get();
            ImageView image = splashScreen.findViewById(R.id.voucher_splash);
            // sameAs compares the shown bitmap with the downloaded welcome.png pixel for pixel.
            assertTrue(BitmapFactory.decodeFile(new File(splash, "welcome.png").getPath())
                    .sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
            // Left before the splash ends, it opens nothing from the background; back again, it waits its time anew.
            controller.pause().stop();
            // 2000 ms pass while the splash is stopped and it stays open. After resuming, another
            // 2000 ms passes and it then finishes.
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            assertFalse(splashScreen.isFinishing());
            controller.restart().start().resume();
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            assertTrue(splashScreen.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAboutScreensLicenceLinkFetchesTheAgreementAndTheNextTapOpensIt() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.txt_view_license).performClick();
            // With no agreement on disk yet, the first tap shows the not-available toast while the
            // download runs.
            assertTrue(ShadowToast.showedToast(about.getString(R.string.msg_license_not_available)));
            File license = new File(about.getFilesDir(), "lonestar_licenseagreement.htm");
            long size = new File("stubs/title/lonestar_licenseagreement.htm").length();
            // Done once the local file is as long as the stub agreement.
            DownloadHost.await(() -> license.length() == size);

            about.findViewById(R.id.txt_view_license).performClick();
            assertEquals("file://" + license.getPath(), shadowOf(about).getNextStartedActivity().getStringExtra("web_view_url"));
        } finally {
            server.stop();
        }
    }

    private static void post(StubServer server, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
