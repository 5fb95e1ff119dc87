/*
 * Covers what HomeActivity does with the group details answer after a sign-in. The answer is saved
 * to userData.json, and the name and profession go to analytics, recorded by
 * AnalyticsTest.RecordingAnalytics. The voucher days come from the server's voucher. A second case
 * checks that a failed answer leaves the saved file untouched.
 */
package com.telbeza.lonestar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.VendorServer;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.menu.AnalyticsTest;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadHost.class, AnalyticsTest.RecordingAnalytics.class})
public class UserInfoTest {

    @Test
    public void signingInSavesTheGroupDetailsShowsTheUserAndKeepsTheVoucherDays() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            // The name and profession registered here are the values later expected in the saved
            // file and in analytics.
            VendorServer.register(server, "email=ann%40example.com&password=pw&firstName=Ann&lastName=Lee&profession=Nurse");
            // A 14-day voucher for lonestar.ed2, the number later expected from
            // getPrefDefaultVoucherDays.
            server.addVoucher("Register", "lonestar.ed2", 14);
            Application app = RuntimeEnvironment.getApplication();
            SampleTitle.install(app);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            PrefUtils.setSkyscapeCustomerId("100001");
            PrefUtils.setSkyscapeUserName("ann@example.com");
            // Delivered like a finished sign-in, after the id and user name are stored for the
            // handler to read.
            shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("account_link_action", "link"));

            File userData = new File(app.getFilesDir(), "userData.json");
            // The three results arrive asynchronously and in no set order, so one wait covers them
            // all before any assertion.
            DownloadHost.await(() -> userData.exists() && AnalyticsTest.RecordingAnalytics.USER_PROPERTIES.containsKey("name")
                    && PrefUtils.getPrefDefaultVoucherDays() == 14);
            // Checks the raw file text for the first-name field, without parsing it.
            assertTrue(Files.readString(userData.toPath()).contains("\"firstName\":\"Ann\""));
            // The analytics name joins the first and last names with one space.
            assertEquals("Ann Lee", AnalyticsTest.RecordingAnalytics.USER_PROPERTIES.get("name"));
            assertEquals("Nurse", AnalyticsTest.RecordingAnalytics.USER_PROPERTIES.get("profession"));
            assertEquals(14, PrefUtils.getPrefDefaultVoucherDays());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedGroupDetailsAnswerKeepsTheSavedUserData() throws Exception {
        // Started and stopped at once, so requests find no running server and fail.
        DownloadHost.start().stop();
        Application app = RuntimeEnvironment.getApplication();
        SampleTitle.install(app);
        File userData = new File(app.getFilesDir(), "userData.json");
        // An earlier saved answer, which the failure must not overwrite.
        Files.writeString(userData.toPath(), "{\"status\":\"success\"}");
        PrefUtils.setSkyscapeCustomerId("100001");

        // Start-up runs with only the customer id stored; no sign-in result is delivered.
        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 3000;
        // A failure leaves nothing observable to wait for, so the condition becomes true only
        // after a fixed 3 s.
        DownloadHost.await(() -> System.currentTimeMillis() > end);
        // The file must still hold exactly the text written before start-up.
        assertEquals("{\"status\":\"success\"}", Files.readString(userData.toPath()));
    }
}
