/*
 * Drives the in-app purchase flow end to end under Robolectric. PurchaseFixture supplies the
 * sample title on disk, the signed-in customer and a local StubServer, and StandInStore plays the
 * billing side. Each test builds its screens by hand and idles the main looper so posted work
 * runs. Outcomes are read from the started intents, dialogs, result codes and saved preferences.
 * Where a test wants success it grants the entitlement on the server before calling
 * StandInStore.purchase, and the fixture is rebuilt before and stopped after every test.
 */
package com.telbeza.lonestar.inapp;

import static com.telbeza.lonestar.inapp.PurchaseFixture.CUSTOMER;
import static com.telbeza.lonestar.inapp.PurchaseFixture.SUBSCRIPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StandInStore;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.PurchaseOptionsActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.util.PrefUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BuyPurchaseTest {
    /**
     * Rebuilt in setUp for every test. It recopies the sample files, resets the static title and
     * catalog, and starts a fresh server.
     */
    private PurchaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the vendor host property, so the next test's fixture starts
        // with nothing left set.
        fixture.stop();
    }

    /**
     * Follows the purchase screen to the options screen and back. The options intent is kept so
     * the result can later be delivered to the first screen with it.
     */
    @Test
    public void buysSubscriptionFromOptionsAndGetsFullContent() throws Exception {
        // The extra is false here, so the carousel is not shown on this screen.
        Intent start = new Intent(fixture.context, PurchaseActivity.class).putExtra("show_carousel", false);
        ActivityController<PurchaseActivity> purchase = Robolectric.buildActivity(PurchaseActivity.class, start).setup();
        // Idling runs the work the screen posted while starting, so the button and its texts are
        // in place before the click.
        shadowOf(Looper.getMainLooper()).idle();
        purchase.get().findViewById(R.id.btn_purchase_now).performClick();
        // Under Robolectric the click only records the intent it starts. The options screen is
        // built from that intent by hand below.
        Intent optionsIntent = shadowOf(purchase.get()).getNextStartedActivity();
        // Pausing and stopping the first screen mirrors it going to the background while the
        // options screen is shown. This lets start and resume later bring it back in the right
        // order.
        purchase.pause().stop();

        PurchaseOptionsActivity options = Robolectric.buildActivity(PurchaseOptionsActivity.class, optionsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unlock every topic", ((TextView) options.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((RecyclerView) options.findViewById(R.id.feature_list)).getAdapter().getItemCount());
        RecyclerView cards = options.findViewById(R.id.purchase_options_list);
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(0) would return null.
        PurchaseFixture.layOut(cards);
        assertEquals("$4.99", ((TextView) cards.getChildAt(0).findViewById(R.id.txt_option_price)).getText().toString());

        // The click only opens the billing flow. StandInStore records which product the flow was
        // for, and nothing is bought until purchase is called.
        options.findViewById(R.id.btn_upgrade_now).performClick();
        assertEquals(SUBSCRIPTION, StandInStore.getLastFlowProductId());
        // The entitlement is granted before the purchase completes, so the server's answer for
        // this customer already holds the subscription when the app asks.
        fixture.server.grantEntitlement(CUSTOMER, SUBSCRIPTION, 30);
        StandInStore.purchase(fixture.context, SUBSCRIPTION);
        // Waits for the options screen to finish, the sign that the purchase was handled.
        // Asserting at once would race that work.
        SampleTitle.await(options::isFinishing);

        // The result code and the saved edition together show that the options screen recorded the
        // purchase and did not merely close.
        assertEquals(2, shadowOf(options).getResultCode());
        assertEquals("ed2", PrefUtils.getPurchasedEdition());
        assertTrue(DataManager.getInstance(fixture.context).isPurchasedUser());
        // The first screen is resumed before receiveResult so it takes the result as it would on
        // returning. It is handed the options screen's own code and result intent.
        purchase.start().resume();
        shadowOf(purchase.get()).receiveResult(optionsIntent, 2, shadowOf(options).getResultIntent());
        // On that result the first screen starts the home screen.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(purchase.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Removes mInAppSubscriptions from the manifest on disk, so the buy button goes straight to
     * billing for lonestar.ed2. No entitlement is granted, so the purchase completes but cannot be
     * confirmed.
     */
    @Test
    public void editionBoughtButNotVerifiedShowsErrorAndGrantsNothing() throws Exception {
        File manifest = new File(fixture.context.getFilesDir(), "lonestar.manifest");
        JSONObject title = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
        title.remove("mInAppSubscriptions");
        Files.write(manifest.toPath(), title.toString().getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent(fixture.context, PurchaseActivity.class).putExtra("show_carousel", false);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        purchase.findViewById(R.id.btn_purchase_now).performClick();
        // With no subscription in the manifest, the click opens billing for the edition product
        // itself rather than the options screen.
        assertEquals("lonestar.ed2", StandInStore.getLastFlowProductId());
        StandInStore.purchase(fixture.context, "lonestar.ed2");
        // The server holds no entitlement for this product, so the purchase is reported as not
        // found. The wait covers the time that check takes.
        SampleTitle.await(() -> PurchaseFixture.showsDialog("No valid purchase was found."));

        assertTrue(PurchaseFixture.showsDialog("No valid purchase was found."));
        // Nothing is started and the user is not marked as purchased: a failed check leaves the
        // app as it was.
        assertNull(shadowOf(purchase).getNextStartedActivity());
        assertFalse(DataManager.getInstance(fixture.context).isPurchasedUser());
    }

    /**
     * Covers a purchase screen opened from a notification for a subscription the store already
     * holds.
     */
    @Test
    public void notificationPurchaseOfOwnedSubscriptionOffersToManageIt() throws Exception {
        // This test starts PurchaseOptionsActivity directly, so the title is loaded here instead
        // of by the home screen.
        fixture.loadTitle();
        // Buying first means the store already lists the subscription when the options screen
        // checks it.
        StandInStore.purchase(fixture.context, SUBSCRIPTION);
        Intent start = new Intent(fixture.context, PurchaseOptionsActivity.class)
                .putExtra("inapp_notification", true).putExtra("selectedSku", SUBSCRIPTION);
        PurchaseOptionsActivity options = Robolectric.buildActivity(PurchaseOptionsActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PurchaseFixture.showsDialog(options.getString(R.string.msg_already_subscribed)));
        // Null means no billing flow was started: the owned subscription is caught before any
        // purchase is offered.
        assertNull(StandInStore.getLastFlowProductId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler posts its work, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the manage-subscriptions address from resources with this app's package appended
        // as a query parameter.
        assertEquals(options.getString(R.string.manage_subscriptions_url) + "?package=" + options.getPackageName(),
                shadowOf(options).getNextStartedActivity().getDataString());
    }
}
