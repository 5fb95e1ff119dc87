/*
 * Tests the check of a saved subscription receipt when the home screen starts, once with the
 * server reachable and once offline. setUp leaves the state of a customer who bought the
 * subscription on this device. That means the receipt saved through the title manager, plus the
 * preference flags for a receipt, its product and its edition. Each test then decides what the
 * server or the saved verification answer says, and reads the outcome from the dialog and the
 * preferences.
 */
package com.telbeza.lonestar.inapp;

import static com.telbeza.lonestar.inapp.PurchaseFixture.CUSTOMER;
import static com.telbeza.lonestar.inapp.PurchaseFixture.SUBSCRIPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.ConnectionCallback;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReceiptVerificationTest {
    private PurchaseFixture fixture;
    /**
     * Kept from setUp so tests can save and read verification answers through the same manager
     * that holds the receipt.
     */
    private SkyscapeTitleAPI titleAPI;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
        // A customer who bought the subscription on this device earlier.
        SkyscapeTitleManager manager = new SkyscapeTitleManager(fixture.context);
        // The callbacks do nothing. Instead of waiting for onConnected, the test idles the looper.
        manager.connect(new ConnectionCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // Runs the connect work posted to the main looper before getTitleManager is called.
        shadowOf(Looper.getMainLooper()).idle();
        titleAPI = manager.getTitleManager();
        // StandInStore.purchase returns the purchase, and its JSON is saved as this customer's
        // receipt, so the home start has something to verify.
        titleAPI.saveReceiptData(CUSTOMER, StandInStore.purchase(fixture.context, SUBSCRIPTION).getOriginalJson());
        PrefUtils.markReceiptAvailable(true);
        PrefUtils.setPurchasedProductId(SUBSCRIPTION);
        PrefUtils.setPurchasedEdition("ed2");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void homeStartVerifiesThePurchaseAndOffersRenewalOnceExpired() throws Exception {
        // The server's entitlement for this customer is what the home start's verification gets
        // back. This test expects it to count as expired.
        fixture.server.grantEntitlement(CUSTOMER, SUBSCRIPTION, -1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String expired = home.getString(R.string.msg_inapp_or_subscription_expired);
        // Verification runs after start and does not finish at once, so the test waits for the
        // dialog.
        SampleTitle.await(() -> PurchaseFixture.showsDialog(expired));

        assertTrue(PurchaseFixture.showsDialog(expired));
        assertTrue(PrefUtils.isInAppOrSubscriptionPurchasedExpired());
        // The server's answer is saved under the customer id, which shows that verification
        // reached the server and stored its reply.
        assertTrue(titleAPI.getReceiptVerificationAPIResponse(CUSTOMER).contains(SUBSCRIPTION));
    }

    @Test
    public void offlineHomeStartHoldsTheSavedAnswerToItsExpiryDate() throws Exception {
        // Formats a time one day before now in the pattern the saved answer uses. The expiry is
        // therefore in the past on whatever day the test runs.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
        // IsExpired is false in this saved answer, so only the past ExpiryDate can make the app
        // treat the subscription as expired.
        titleAPI.saveReceiptVerificationAPIResponse(CUSTOMER, "{\"Status\":\"success\",\"Message\":\"\",\"Data\":[{"
                + "\"ProductId\":\"" + SUBSCRIPTION + "\",\"OrderId\":\"GPA.1\",\"ExpiryDate\":\"" + yesterday + "\",\"IsExpired\":false}]}");
        ConnectivityManager connectivity = (ConnectivityManager) fixture.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the home start cannot ask the server and has to fall back on the
        // saved answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PurchaseFixture.showsDialog(home.getString(R.string.msg_inapp_or_subscription_expired)));
        assertTrue(PrefUtils.isInAppOrSubscriptionPurchasedExpired());
        assertFalse(BillingUtilsKt.isInAppSubscriptionModelActive());
    }
}
