/*
 * Checks where the splash screen routes after its delay, depending on the preferences. A fresh
 * state goes to the welcome screen, a voucher-based purchaser to the registration web screen
 * flagged `isFromSplash`, and a linked customer with an accepted licence to home. A linked
 * customer without an accepted licence gets the licence dialog. With no network, an alert appears
 * whose confirm button closes the splash. `start()` is also used by `LicenseAgreementTest`.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Rule
    public final VendorServer server = new VendorServer();

    /** Starts the launcher and lets its 1.5 s delay pass. */
    static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1500 ms and runs the tasks that fall due. Routing
        // scheduled on that delay has fired by the time `start` returns.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return splash;
    }

    /**
     * Routing is expected to finish the splash, so every caller also checks that. The started
     * intent is consumed from the queue.
     */
    private static String next(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void opensWelcomeThenRegistrationThenHome() {
        assertEquals(WelcomeActivity.class.getName(), next(start()));

        // Preferences persist through the test, so each later `start()` sees the earlier flags.
        // The third launch therefore has the voucher flag, the id, the link status and the licence
        // all set.
        PrefUtils.markVoucherBasedPurchase(true); // a purchaser is not welcomed
        SplashActivity splash = start();
        // `peek` leaves the intent queued, so `next` can still read and consume it.
        assertTrue(shadowOf(splash).peekNextStartedActivity().getBooleanExtra("isFromSplash", false));
        assertEquals(RegistrationWebActivity.class.getName(), next(splash));

        PrefUtils.setSkyscapeCustomerId("100001");
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.markEulaAccepted(true);
        assertEquals(HomeActivity.class.getName(), next(start()));
    }

    @Test
    public void asksForTheLicenceOnlineAndEndsOffline() {
        PrefUtils.setSkyscapeCustomerId("100001");
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        SplashActivity splash = start();
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("dialog") instanceof EndUserLicenseFragment);
        // The splash stays open while the licence dialog waits for an answer.
        assertTrue(!splash.isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        // Setting the active network info to null makes the connectivity manager report no
        // connection for the next launch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
