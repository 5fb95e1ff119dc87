/*
 * Robolectric tests that drive the welcome screen against the VendorServer rule. The first test
 * waits until sign-in is enabled, then clicks sign-in, restore and subscribe in turn and checks
 * what each one starts or shows. It then hands a sign-in result back to see home opened with the
 * link extra. The second test checks that skip goes straight to home.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telbeza.lonestar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * As a JUnit rule it wraps each test method, so both tests run against it.
     */
    @Rule
    public final VendorServer server = new VendorServer();

    @Test
    public void signInRestoreSubscribeAndSkip() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        // enabled once the title manifest is fetched and the store has answered
        assertTrue(VendorServer.await(() -> welcome.findViewById(R.id.btn_sign_in).isEnabled()));

        welcome.findViewById(R.id.btn_sign_in).performClick();
        // The request is kept because receiveResult below must be given the same intent to route
        // the result back to this sign-in.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false, not
        // merely absent.
        assertFalse(signIn.intent.getBooleanExtra("isVoucherRedeemAttempted", true));

        welcome.findViewById(R.id.btn_restore_purchase).performClick();
        // Restore with nothing bought shows a dialog, taken as the latest one. It is dismissed so
        // that it cannot linger over the later clicks.
        Dialog noPurchase = ShadowDialog.getLatestDialog();
        assertEquals(welcome.getString(R.string.restore_unsuccess_msg),
                ((TextView) noPurchase.findViewById(android.R.id.message)).getText().toString());
        noPurchase.dismiss();

        welcome.findViewById(R.id.btn_subscription).performClick();
        assertEquals(PurchaseOptionsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // signed in: home, with the link
        shadow.receiveResult(signIn.intent, 7, new Intent().putExtra("account_link_action", "link"));
        // Runs what the result handler posted to the main looper; without it, home would not be
        // started yet when the next line reads it.
        ShadowLooper.idleMainLooper();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("link", home.getStringExtra("account_link_action"));
        // Welcome finishes itself after starting home, in this test and in the skip test.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipGoesHome() {
        // Built fresh, without waiting on the server, so skip needs no enabled sign-in button.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
