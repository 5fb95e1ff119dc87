/*
 * Covers restoring purchases from two places. From the welcome screen the store already holds a
 * paid subscription; from the purchase screen it holds none. Success ends with a toast, a finished
 * screen and the home screen started. Failure ends with a dialog and the screen left open.
 */
package com.telbeza.lonestar.inapp;

import static com.telbeza.lonestar.inapp.PurchaseFixture.CUSTOMER;
import static com.telbeza.lonestar.inapp.PurchaseFixture.SUBSCRIPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.StandInStore;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.WelcomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.managers.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestorePurchaseTest {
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
    public void welcomeScreenRestoresAPaidSubscription() throws Exception {
        // Both the store's purchase and the server's entitlement are set up before the screen
        // starts. Restore needs the store to hold the purchase and the server to accept it for
        // this customer.
        StandInStore.purchase(fixture.context, SUBSCRIPTION);
        fixture.server.grantEntitlement(CUSTOMER, SUBSCRIPTION, 30);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The test waits for the restore button to be enabled rather than clicking it during
        // startup.
        SampleTitle.await(() -> welcome.findViewById(R.id.btn_restore_purchase).isEnabled());

        welcome.findViewById(R.id.btn_restore_purchase).performClick();
        // Restoring does not finish at once and ends with the welcome screen finishing itself, so
        // the test waits for that.
        SampleTitle.await(welcome::isFinishing);

        assertEquals(welcome.getString(R.string.msg_restore_success), ShadowToast.getTextOfLatestToast());
        // The same result code 2 that the options screen sets after a purchase in BuyPurchaseTest.
        assertEquals(2, shadowOf(welcome).getResultCode());
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataManager.getInstance(fixture.context).isPurchasedUser());
    }

    @Test
    public void purchaseScreenRestoreWithoutPurchaseSaysUnsuccessful() {
        // Nothing was bought in this test, so the store has nothing to restore.
        Intent start = new Intent(fixture.context, PurchaseActivity.class).putExtra("show_carousel", false);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView restore = purchase.findViewById(R.id.txt_restore);
        ((Spanned) restore.getText()).getSpans(0, restore.length(), ClickableSpan.class)[0].onClick(restore);

        assertTrue(PurchaseFixture.showsDialog(purchase.getString(R.string.restore_unsuccess_msg)));
        // Unlike the success path, the screen stays open behind the dialog.
        assertFalse(purchase.isFinishing());
    }
}
