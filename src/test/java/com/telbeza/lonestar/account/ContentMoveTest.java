/*
 * Follows one purchased title through a sign-in and a sign-out. Content installed under the
 * anonymous folder moves to the customer's folder when HomeActivity gets a link result. It moves
 * back when HomeActivity gets an unlink result. Each folder is named by its user under the app's
 * files directory.
 */
package com.telbeza.lonestar.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class ContentMoveTest {

    @Test
    public void signingInTakesThePurchasedContentAlongAndSigningOutBringsItBack() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Bought with a serial number while not signed in.
            PrefUtils.markSerialNumberAvailable(true);
            PrefUtils.setPurchasedProductId("lonestar.ed2");
            // Installs the sample title for the anonymous user, under the same product id that
            // PrefUtils records as purchased.
            SampleTitle.install(app, "anonymous", true, "lonestar.ed2");
            File anonymous = new File(app.getFilesDir(), "anonymous/lonestar.ed2");
            File signedIn = new File(app.getFilesDir(), "100001/lonestar.ed2");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The link result is sent only once a title manager exists, so the move has installed
            // content to act on.
            DownloadHost.await(() -> home.getTitleManager() != null);

            PrefUtils.setSkyscapeCustomerId("100001");
            PrefUtils.markSkyscapeAccountLinkStatus(true);
            // The customer id and link flag are stored first, since the result itself carries only
            // the action.
            shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("account_link_action", "link"));
            // Checked right after the call with no wait, so the move must finish within
            // onActivityResult.
            assertTrue(new File(signedIn, "content").isDirectory());
            assertFalse(anonymous.exists());

            PrefUtils.markSkyscapeAccountLinkStatus(false);   // the sign-out screen's part
            // Unlike the link result, this one also names the user whose folder is being left,
            // 100001.
            shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK,
                    new Intent().putExtra("account_link_action", "unlink").putExtra("user_id", "100001"));
            // After the round trip, the content is found only under the anonymous folder again.
            assertTrue(new File(anonymous, "content").isDirectory());
            assertFalse(signedIn.exists());
        } finally {
            server.stop();
        }
    }
}
