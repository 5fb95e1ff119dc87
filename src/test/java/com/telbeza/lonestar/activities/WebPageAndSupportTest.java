/*
 * Checks the generic web view screen and the contact support screen. The web view loads a URL with
 * a close button and a hidden bottom toolbar, or HTML data with the close button hidden. The
 * support screen shows the caller's header, ignores send while the message is empty, and then
 * starts a `SENDTO` mailto intent whose subject starts with the header and whose text starts with
 * the message.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeza.lonestar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageAndSupportTest {

    /**
     * Sets the target class on the given intent, so callers pass only extras.
     */
    private static <T extends android.app.Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void showsAUrlOrHtml() {
        WebViewActivity page = start(WebViewActivity.class, new Intent()
                .putExtra("web_view_url", "https://example.org/terms").putExtra("is_close_enable", true));
        assertEquals("https://example.org/terms", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // With a URL and `is_close_enable` set, the bottom toolbar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.web_view_bottom_toolbar).getVisibility());
        page.findViewById(R.id.btn_web_view_close).performClick();
        assertTrue(page.isFinishing());

        page = start(WebViewActivity.class, new Intent().putExtra("is_html_data", true).putExtra("web_view_data", "<p>Hi</p>"));
        // HTML is loaded through `loadDataWithBaseURL`, whose latest call the shadow records.
        assertEquals("<p>Hi</p>", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        // Without `is_close_enable`, the close button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.btn_web_view_close).getVisibility());
    }

    @Test
    public void supportMailCarriesTheCallersHeader() {
        ContactSupportActivity support = start(ContactSupportActivity.class, new Intent().putExtra("send_feedback", "Send Feedback"));
        assertEquals("Send Feedback", ((TextView) support.findViewById(R.id.txt_contact_support_header)).getText().toString());
        support.findViewById(R.id.btn_contact_support_send).performClick();
        // Send with an empty message starts nothing.
        assertTrue(shadowOf(support).getNextStartedActivity() == null); // nothing written yet

        ((EditText) support.findViewById(R.id.edt_contact_support_message)).setText("The index is empty.");
        support.findViewById(R.id.btn_contact_support_send).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient comes from the `contact_support_email` string resource, not from the
        // intent.
        assertEquals(Uri.parse("mailto:" + support.getString(R.string.contact_support_email)), mail.getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Send Feedback"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The index is empty."));
    }
}
