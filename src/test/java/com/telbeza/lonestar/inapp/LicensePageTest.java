/*
 * Checks that the license agreement is fetched into the files directory and then opened from that
 * local file by both the license link and the privacy link of the options screen. The fixture's
 * server supplies the file, and stopping it midway shows that the second link needs no server.
 */
package com.telbeza.lonestar.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.PurchaseOptionsActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.home.SampleTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LicensePageTest {
    private PurchaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
        // Loaded before every test, because the options screen is built here without any earlier
        // screen.
        fixture.loadTitle();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void licenceIsFetchedOnceAndOpenedFromBothLinks() throws Exception {
        PurchaseOptionsActivity options = Robolectric.buildActivity(PurchaseOptionsActivity.class).setup().get();
        File license = new File(fixture.context.getFilesDir(), "lonestar_licenseagreement.htm");

        options.findViewById(R.id.txt_license_agreement).performClick();
        // The first click fetches the file before opening it, so the test waits for the started
        // intent instead of asserting at once.
        SampleTitle.await(() -> shadowOf(options).peekNextStartedActivity() != null);
        Intent opened = shadowOf(options).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("file://" + license.getPath(), opened.getStringExtra("web_view_url"));
        // A non-empty file shows that the fetch actually wrote the license and did not merely name
        // the path.
        assertTrue(Files.readAllBytes(license.toPath()).length > 0);

        // With the server stopped, the second link can only succeed by using the file already on
        // disk.
        fixture.stop();
        options.findViewById(R.id.txt_privacy_policy).performClick();
        assertEquals("file://" + license.getPath(), shadowOf(options).getNextStartedActivity().getStringExtra("web_view_url"));
    }
}
