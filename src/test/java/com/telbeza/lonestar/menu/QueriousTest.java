/*
 * Covers the gated assistant page, reached either from a topic's button or from a home card. The
 * shared ask method walks the gate in order on one activity. A click while unlinked opens
 * registration. A click once linked loads the page and counts one free query. A click after the
 * single free query is spent offers the purchase screen. Manifest edits enable the feature and
 * allow one free attempt. The third test sets a purchase through PrefUtils and checks that the
 * count then no longer blocks and that the purchased edition goes into the address.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.webkit.WebView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationWebActivity;
import com.telbeza.lonestar.topic.TopicTestSupport;
import com.telbeza.lonestar.util.PrefUtils;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class QueriousTest {

    /**
     * Passed to Home.start as from/to pairs: enables the feature for the title and raises the free
     * attempts from 0 to 1.
     */
    private static final String[] ONE_FREE_QUERY = {"\"mQueriousAIEnabledForTitle\": false", "\"mQueriousAIEnabledForTitle\": true",
            "\"mQueriousAIQueryFreeAttempts\": 0", "\"mQueriousAIQueryFreeAttempts\": 1"};

    @Test
    public void fromATopicAfterTheAccountLinkUntilTheFreeQueryIsUsed() throws Exception {
        // The returned activity is not kept. The topic is opened afterwards by TopicTestSupport.
        Home.start(ONE_FREE_QUERY);
        HomeActivity topic = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        // A Supplier rather than a view, so each step of ask looks the button up again after the
        // screen has changed.
        ask(topic, () -> TopicTestSupport.find(topic, R.id.btn_querious),
                "https://assistant.example/?title_source=Lonestar&product_id=lonestar.ed2&user_id=");
    }

    @Test
    public void fromTheHomeCardAfterTheAccountLinkUntilTheFreeQueryIsUsed() throws Exception {
        // Only this test marks the active network as having validated internet before the home
        // screen starts, ahead of the home card path.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        HomeActivity home = Home.start(ONE_FREE_QUERY);
        ask(home, () -> home.findViewById(R.id.querious_card),
                "https://querious.example/?title_source=Lonestar&product_id=lonestar.ed2&user_id=");
    }

    @Test
    public void aBuyerAsksOnPastTheFreeQueriesAboutThePurchasedEdition() throws Exception {
        Home.start(ONE_FREE_QUERY);
        // Set after Home.start and before the topic opens. The free count of 5 is past the one
        // allowed attempt, yet the page loads directly without registration or a purchase offer.
        PrefUtils.markSerialNumberAvailable(true);
        PrefUtils.setPurchasedEdition("ed1");
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setQueriousQueryFreeAttemptCount(5, PrefUtils.getSkyscapeCustomerId());
        HomeActivity topic = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        TopicTestSupport.find(topic, R.id.btn_querious).performClick();
        Home.idle();
        // The product id uses the purchased edition ed1 instead of the title's ed2, and user_id is
        // the customer id.
        assertEquals("https://assistant.example/?title_source=Lonestar&product_id=lonestar.ed1&user_id="
                + PrefUtils.getSkyscapeCustomerId(), page(topic));
        // Still 5, so the buyer's query was not counted.
        assertEquals(5, PrefUtils.getQueriousQueryFreeAttemptCount(PrefUtils.getSkyscapeCustomerId()));
    }

    /** Unlinked: registration. Linked: the page, counted. Free query used: the purchase offer. */
    private static void ask(HomeActivity activity, Supplier<View> button, String url) {
        assertEquals(View.VISIBLE, button.get().getVisibility());
        button.get().performClick();
        Home.idle();
        // No account link yet, so the click opens registration, flagged as launched from the
        // assistant.
        Intent registration = Home.next(activity);
        assertEquals(RegistrationWebActivity.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("isLaunchedFromQuerious", false));

        PrefUtils.markSkyscapeAccountLinkStatus(true);
        button.get().performClick();
        Home.idle();
        // Once linked, the same click loads the page with the customer id as user_id and spends
        // the single free query.
        assertEquals(url + PrefUtils.getSkyscapeCustomerId(), page(activity));
        assertEquals(1, PrefUtils.getQueriousQueryFreeAttemptCount(PrefUtils.getSkyscapeCustomerId()));

        // Back leaves the page so the button can be clicked a third time.
        activity.onBackPressed();
        Home.idle();
        button.get().performClick();
        Home.idle();
        // With the free query spent, a dialog appears. Its negative button, not the positive one,
        // leads to the purchase screen. show_carousel defaults to true in the read, so false
        // proves the extra was set.
        Home.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Home.idle();
        Intent purchase = Home.next(activity);
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertFalse(purchase.getBooleanExtra("show_carousel", true));
    }

    /** The address the Querious page loads. */
    private static String page(HomeActivity activity) {
        // The address is read from the fragment's WebView through Robolectric's shadow, which
        // records loadUrl calls without loading anything.
        WebView page = activity.getSupportFragmentManager().findFragmentByTag("QueriousFragment").getView()
                .findViewById(R.id.querious_webview);
        return shadowOf(page).getLastLoadedUrl();
    }
}
