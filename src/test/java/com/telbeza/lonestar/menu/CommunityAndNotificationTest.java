/*
 * Covers two home screen features that depend on outside data. The community card needs an embed
 * id fetched over HTTP. The in-app notification is stored in shared preferences before launch. The
 * first test points the vendor host at a local StubServer through a system property, then removes
 * both in finally so later tests use the default host. The second test seeds the preference,
 * starts the home screen and drives the popup that the home fragment shows.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.api.VendorHosts;
import com.telbeza.lonestar.fragments.HomeScreenFragment;
import com.telbeza.lonestar.stubserver.StubServer;
import com.telbeza.lonestar.util.SharedPreferanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunityAndNotificationTest {

    @Test
    public void communityCardOpensTheOverlayOnceTheTitlesEmbedIdArrives() throws Exception {
        // Port 0 lets the server choose a free port, which is read back with getPort.
        StubServer server = StubServer.start(0);
        try {
            // Set before the activity starts, so the home screen's requests go to the stub server.
            System.setProperty(VendorHosts.PROPERTY, "http://127.0.0.1:" + server.getPort());
            server.setEmbedId("LONESTAR ", "embed-42");
            HomeActivity home = Home.start("\"showCommunity\": false", "\"showCommunity\": true");
            View card = home.findViewById(R.id.cvCommunity);
            View overlay = home.findViewById(R.id.blurView);
            // The embed id arrives from a background request, so the loop polls. It makes up to 50
            // passes of a 100 ms sleep, a looper idle and a card click, about five seconds in all,
            // and stops as soon as the overlay is visible.
            for (int i = 0; i < 50 && overlay.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                Home.idle();
                card.performClick();
            }
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.community).getVisibility());
            // The up arrow hides the overlay as GONE, not INVISIBLE.
            home.findViewById(R.id.ivUpArrow).performClick();
            assertEquals(View.GONE, overlay.getVisibility());
        } finally {
            server.stop();
            System.clearProperty(VendorHosts.PROPERTY);
        }
    }

    @Test
    public void storedInAppNotificationPopsUpOnceOnTheHomeScreenAndOpensItsLink() throws Exception {
        // Written with commit before the activity starts, so the home screen finds the
        // notification on its first launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("lonestar_shared_preferences", 0).edit()
                .putString("push_to_in_app_notification",
                        "{\"title\":\"New edition\",\"body\":\"Now with audio\",\"link\":\"https://publisher.example/new\"}").commit();
        HomeActivity home = Home.start();
        HomeScreenFragment fragment = (HomeScreenFragment) home.getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        DialogFragment popup = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("notificationPopUpFragment");
        AlertDialog dialog = (AlertDialog) popup.getDialog();
        assertTrue(dialog.isShowing());
        // The new-notification flag is already cleared once the popup is showing.
        assertFalse(SharedPreferanceManager.getInstance().isNewNotificationReceived());
        // The positive button opens the notification's link as an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        Intent open = Home.next(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://publisher.example/new", open.getDataString());
    }
}
