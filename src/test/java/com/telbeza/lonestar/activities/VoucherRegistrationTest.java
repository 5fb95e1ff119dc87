package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VoucherRegistrationTest {

    @Rule
    public final VendorServer server = new VendorServer();

    @Test
    public void finishingUrlHandsTheAccountBackThroughLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register_loginpage).performClick();
        // The voucher screen is built from the exact intent the login screen started, so it sees
        // whatever extras login put in it.
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();

        RegistrationVoucher voucher = Robolectric.buildActivity(RegistrationVoucher.class, register.intent).setup().get();
        WebView page = voucher.findViewById(R.id.registration_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
                server.url() + "/myaccount.registration.example/registration?appcode=LS&devicetype=Android&os=and&deviceid="));
        // the page's part: its own next page loads in place, then after sign-up it opens the finishing URL
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/myaccount.registration.example/profile"));
        assertFalse(voucher.isFinishing());
        String id = server.registerAnn();
        // The fragment holds c= for the customer id and u= for the user name; with the id issued
        // by `registerAnn`, both values end up in preferences.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "telbeza://account#c=" + id + "&u=ann@example.com");
        assertTrue(voucher.isFinishing());
        assertEquals(7, shadowOf(voucher).getResultCode());
        assertEquals(id, PrefUtils.getSkyscapeCustomerId());
        assertEquals("ann@example.com", PrefUtils.getSkyscapeUserName());
        assertTrue(PrefUtils.isSkyscapeAccountLinked());

        // Delivers the voucher screen's result to the login screen as the answer to its original
        // request.
        shadowOf(login).receiveResult(register.intent, 7, shadowOf(voucher).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(7, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("link", result.getStringExtra("account_link_action"));
    }
}
