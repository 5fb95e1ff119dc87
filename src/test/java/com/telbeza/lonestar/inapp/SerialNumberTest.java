/*
 * Follows a serial number from redemption after sign-in to its loss once its saved expiry has
 * passed. The server is given the serial number and a registered account. The home screen then
 * receives the sign-in result carrying the code, and the purchase is read back from the
 * preferences and DataManager. The second half runs offline from the saved
 * purchaseInformation.json file.
 */
package com.telbeza.lonestar.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.VendorServer;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SerialNumberTest {
    private PurchaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void serialNumberRedeemedAfterSignInMakesAPurchaserUntilItExpires() throws Exception {
        // The server will accept SN-4455 for the edition product lonestar.ed2.
        fixture.server.addSerialNumber("SN-4455", "lonestar.ed2", 365);
        // Registers an account on the server, so the sign-in that the result below reports has an
        // account behind it.
        VendorServer.register(fixture.server, "email=reader%40example.org&password=secret");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataManager.getInstance(fixture.context).isPurchasedUser());

        // Delivers a sign-in result with a linked account and an attempted redemption of SN-4455,
        // the same extras that VoucherTest uses for vouchers.
        shadowOf(home).callOnActivityResult(7, 7, new Intent().putExtra("account_link_action", "link")
                .putExtra("isVoucherRedeemAttempted", true).putExtra("voucherCode", "SN-4455"));
        // Redemption does not finish at once, and its end is marked by the serial-number flag, so
        // the test waits for it.
        SampleTitle.await(PrefUtils::isSerialNumberAvailable);
        assertEquals("ed2", PrefUtils.getPurchasedEdition());
        assertTrue(DataManager.getInstance(fixture.context).isPurchasedUser());

        // A year on, offline: the kept answer's expiry has passed and the next home start takes the purchase away.
        fixture.server.stop();
        File kept = new File(fixture.context.getFilesDir(), "purchaseInformation.json");
        String answer = Files.readString(kept.toPath());
        // Only the SNExpireDate value is replaced; the rest of the answer stays as the server
        // wrote it. The pattern stops at the value's closing quote.
        Files.writeString(kept.toPath(), answer.replaceAll("\"SNExpireDate\":\"[^\"]*\"", "\"SNExpireDate\":\"2020-01-01T00:00:00.000\""));
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PurchaseFixture.showsDialog(next.getString(R.string.msg_SN_expired)));
        assertFalse(PrefUtils.isSerialNumberAvailable());
        assertFalse(DataManager.getInstance(fixture.context).isPurchasedUser());
    }
}
