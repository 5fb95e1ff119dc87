/*
 * Starts the home screen with the drug shortage option switched on in the manifest, then clicks
 * two content cards. Each card must open its page in the in-app web view with the bottom toolbar.
 * The favourites-notes card shows a title-specific label here instead of its usual one.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Test
    public void medBeatsAndDrugShortageCardsOpenTheirPagesInTheAppBrowser() throws Exception {
        HomeActivity home = Home.start("\"mShowDrugShortageOption\": false", "\"mShowDrugShortageOption\": true");
        assertEquals("MedBeats", ((TextView) home.findViewById(R.id.favourites_notes_card_textview)).getText().toString());

        home.findViewById(R.id.favourites_notes_card).performClick();
        // The customer id reads as anonymous for the fresh, signed-out test user. Both addresses
        // carry the same utm tracking parameters.
        assertPage(Home.next(home), "https://medbeats.example/?customerId=anonymous&productKey=lonestar"
                + "&utm_source=LSAND&utm_medium=App&utm_campaign=Content");

        // Visible here because start switched the option on in the manifest.
        assertEquals(View.VISIBLE, home.findViewById(R.id.drug_shortage_card).getVisibility());
        home.findViewById(R.id.drug_shortage_card).performClick();
        assertPage(Home.next(home), "https://druginfo.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content");
    }

    /**
     * Each page is checked three ways: the target class, the address extra and the bottom toolbar
     * flag. The flag's default of false makes a missing extra fail.
     */
    private static void assertPage(Intent page, String url) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("web_view_url"));
        assertTrue(page.getBooleanExtra("is_bottom_toolbar_enable", false));
    }
}
