/*
 * Covers the registration web screen as opened from the splash screen: the page URL on the local
 * server, the JavaScript bridge the page calls, mailto handling and the skip button. Signing in
 * through the bridge links the account, accepts the licence, and stores the id and the lower-cased
 * user name. Once the title manifest is fetched, the screen starts home with `account_link_action`
 * "link". Confirming skip goes home and leaves the account unlinked.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RegistrationWebTest {

    @Rule
    public final VendorServer server = new VendorServer();

    /**
     * The `isFromSplash` extra is the same flag `StartRoutingTest` sees the splash screen set when
     * it routes here.
     */
    private static RegistrationWebActivity fromSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationWebActivity.class).putExtra("isFromSplash", true);
        return Robolectric.buildActivity(RegistrationWebActivity.class, intent).setup().get();
    }

    /**
     * `getNextStartedActivity` removes the intent from the shadow's queue, so each call reads the
     * next activity started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pageSignInLinksTheAccountAndGoesHome() throws Exception {
        String id = server.registerAnn();
        RegistrationWebActivity registration = fromSplash();
        WebView page = registration.findViewById(R.id.registration_webview);
        // The page is expected on `server.url()` because the rule points the vendor hosts there.
        // The query must begin with `appcode=ls&`.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/myaccount.registration.example/welcome?appcode=ls&"));

        // the page's part: its script calls the bridge, which runs on a thread of its own
        RegistrationWebActivity.NativeBridgeInterface bridge =
                (RegistrationWebActivity.NativeBridgeInterface) shadowOf(page).getJavascriptInterface("nativeBridge");
        // A script calls the bridge off the main thread, so each tap runs on its own thread. An
        // exception there would not fail the test by itself, so the handler captures it for the
        // null check below. `join` keeps the two taps in order.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        for (Runnable tapped : new Runnable[]{bridge::loginButtonTapped, bridge::registerButtonTapped}) {
            Thread script = new Thread(tapped);
            script.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
            script.start();
            script.join();
        }
        // Runs anything the taps queued on the main looper before the skip button's visibility is
        // read.
        ShadowLooper.idleMainLooper();
        assertNull(failure.get());
        assertEquals(View.GONE, registration.findViewById(R.id.btn_skip).getVisibility());
        // `loggedIn` is called directly on the test thread; the preference checks right after
        // expect the values already stored.
        bridge.loggedIn(id, "Ann@Example.com");
        assertTrue(PrefUtils.isSkyscapeAccountLinked());
        assertTrue(PrefUtils.isEulaAccepted());
        assertEquals(id, PrefUtils.getSkyscapeCustomerId());
        assertEquals("ann@example.com", PrefUtils.getSkyscapeUserName());
        // Finishing waits on a network fetch, so the test polls with `await` rather than checking
        // once.
        assertTrue(VendorServer.await(registration::isFinishing)); // after the title manifest arrived
        Intent home = shadowOf(registration).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("link", home.getStringExtra("account_link_action"));
    }

    @Test
    public void skipGoesHomeAndMailLinksOpenSupport() {
        RegistrationWebActivity registration = fromSplash();
        WebView page = registration.findViewById(R.id.registration_webview);
        // Returning true means the WebView does not load the mailto URL itself; the screen starts
        // `ContactSupportActivity` instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@publisher.example"));
        assertEquals(ContactSupportActivity.class.getName(), next(registration));

        registration.findViewById(R.id.btn_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), next(registration));
        assertTrue(registration.isFinishing());
        assertTrue(!PrefUtils.isSkyscapeAccountLinked());
    }
}
