/*
 * Checks that launching HomeActivity with a linked account that the stub server reports as
 * deactivated ends with the account unlinked.
 */
package com.telbeza.lonestar.account;

import static org.junit.Assert.assertFalse;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.VendorServer;
import com.telbeza.lonestar.download.DownloadHost;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadHost.class)
public class AccountStatusTest {

    @Test
    public void aDeactivatedAccountIsSignedOutAtStart() throws Exception {
        StubServer server = DownloadHost.start();
        try {
            VendorServer.register(server, "email=ann%40example.com&password=pw");
            // The same id is deactivated on the server and stored as the signed-in customer, so
            // the start-up check concerns this account.
            server.deactivate("100001");
            PrefUtils.setSkyscapeCustomerId("100001");
            PrefUtils.markSkyscapeAccountLinkStatus(true);

            Robolectric.buildActivity(HomeActivity.class).setup();
            // The assertion repeats the condition, so the test fails when the wait ends without
            // the link being cleared.
            DownloadHost.await(() -> !PrefUtils.isSkyscapeAccountLinked());
            assertFalse(PrefUtils.isSkyscapeAccountLinked());
        } finally {
            server.stop();
        }
    }
}
