/*
 * Checks vouchers across home starts. It covers redeeming one after sign-in, taking away a voucher
 * purchase whose saved expiry has passed, and showing the trial-ended offer once per session.
 * Tests either give the server vouchers and an account, or write the server's earlier answer
 * straight to purchaseInformation.json. They then start HomeActivity and read dialogs, toasts,
 * preferences and fragments. setUp zeroes BaseActivity's static sessionDepth so each test starts
 * as a fresh session.
 */
package com.telbeza.lonestar.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    private PurchaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
        // A new session: no screen of the app was shown yet.
        Field sessionDepth = BaseActivity.class.getDeclaredField("sessionDepth");
        sessionDepth.setAccessible(true);
        sessionDepth.setInt(null, 0);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void voucherRedeemedAfterSignInUnlocksTheEdition() throws Exception {
        // WELCOME30 is the code the customer enters below. The Register voucher's 14 is the value
        // the default voucher days must later equal.
        fixture.server.addVoucher("WELCOME30", "lonestar.ed2", 30);
        fixture.server.addVoucher("Register", "lonestar.ed2", 14);
        // The registration page's part: the account the customer signed in with.
        VendorServer.register(fixture.server, "email=reader%40example.org&password=secret");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataManager.getInstance(fixture.context).isPurchasedUser());
        // The days a new account gets, as the sign-in screen offers them.
        SampleTitle.await(() -> PrefUtils.getPrefDefaultVoucherDays() == 14);
        assertEquals(14, PrefUtils.getPrefDefaultVoucherDays());

        Intent signedIn = new Intent().putExtra("account_link_action", "link")
                .putExtra("isVoucherRedeemAttempted", true).putExtra("voucherCode", "WELCOME30");
        // Delivers the sign-in result with a redemption attempt for WELCOME30, the same extras
        // SerialNumberTest uses for serial numbers.
        shadowOf(home).callOnActivityResult(7, 7, signedIn);
        SampleTitle.await(PrefUtils::isVoucherBasedPurchase);

        // The toast names the code, confirming that the entered voucher was used and not the
        // Register one.
        assertEquals("Voucher WELCOME30 redeemed", ShadowToast.getTextOfLatestToast());
        assertEquals("ed2", PrefUtils.getPurchasedEdition());
        assertTrue(DataManager.getInstance(fixture.context).isPurchasedUser());
    }

    @Test
    public void expiredVoucherIsTakenAwayAtHomeStart() throws Exception {
        // An empty extra writes just the expired voucher answer. The flags below make it look like
        // a voucher purchase already in force.
        savePurchaseInformation("");
        PrefUtils.markVoucherBasedPurchase(true);
        PrefUtils.setPurchasedProductId("lonestar.ed2");
        PrefUtils.setPurchasedEdition("ed2");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The edition is cleared to null and the flag reset, so nothing of the purchase remains.
        assertTrue(PurchaseFixture.showsDialog(home.getString(R.string.msg_voucher_expired)));
        assertFalse(PrefUtils.isVoucherBasedPurchase());
        assertNull(PrefUtils.getPurchasedEdition());
        assertFalse(DataManager.getInstance(fixture.context).isPurchasedUser());
    }

    @Test
    public void trialEndedOfferShowsOnceASession() throws Exception {
        // The coupon fields appended to the saved answer supply the splash text checked below.
        savePurchaseInformation(",\"CouponCode\":\"SAVE20\",\"DiscountPercentage\":\"20\"");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The offer appears as a fragment tagged splashDialog, with its text carried in the
        // SplashData argument.
        Fragment splash = home.get().getSupportFragmentManager().findFragmentByTag("splashDialog");
        assertTrue(splash.requireArguments().getString("SplashData").contains("Your free trail has ended. Please use coupon code \"SAVE20\""));
        // Pops the splash off, so any splash found later must have been shown again.
        home.get().getSupportFragmentManager().popBackStackImmediate();
        // Pausing and resuming stands for a return to the screen within the same session. Since
        // the session counter is not reset, no second splash is expected.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("splashDialog"));
    }

    /** The store server's answer of an earlier lookup: the customer's voucher, expired yesterday. */
    private void savePurchaseInformation(String extra) throws Exception {
        // The date is one day before the current time, in the pattern the saved answer uses, so it
        // is always past no matter when the test runs.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        // extra is spliced in right after the expiry date and before the closing braces, so it
        // must be empty or start with a comma to keep the JSON valid.
        Files.write(new File(fixture.context.getFilesDir(), "purchaseInformation.json").toPath(), ("{\"ErrorCode\":0,"
                + "\"RequestType\":\"VOUCHER_BASED\",\"Data\":{\"VoucherCode\":\"WELCOME30\",\"AppProductId\":\"lonestar.ed2\","
                + "\"VoucherStatus\":\"INACTIVE\",\"FullContentExpirationDate\":\"" + yesterday + "\"" + extra + "}}")
                .getBytes(StandardCharsets.UTF_8));
    }
}
