/*
 * Walks every item of the settings navigation drawer on a freshly started home screen and checks
 * what each one does. Items are triggered through Menu.performIdentifierAction, which runs the
 * selection handler without opening or drawing the drawer. Each result is read as a started
 * intent, a preference, a toast or a dialog. Home.next consumes one started intent per call, so
 * each item that starts an activity is followed by exactly one Home.next, and the next check then
 * reads its own intent.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.ContactSupportActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.RegistrationWebActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.util.SharedPreferanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerItemsOpenTheirScreensAndToggleSwipe() throws Exception {
        HomeActivity home = Home.start();
        Menu menu = ((NavigationView) home.findViewById(R.id.settings_drawer_layout)).getMenu();

        // The test user is signed out by default, so this item leads to registration, not to
        // signing out.
        menu.performIdentifierAction(R.id.action_signinout, 0);
        assertEquals(RegistrationWebActivity.class.getName(), Home.next(home).getComponent().getClassName());

        menu.performIdentifierAction(R.id.action_faq, 0);
        Intent faq = Home.next(home);
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(home.getString(R.string.faq_url), faq.getStringExtra("web_view_url"));

        // Report issue and send feedback both pass their header text as an extra, under different
        // keys. Only the feedback intent's target class is checked.
        menu.performIdentifierAction(R.id.action_report_issue, 0);
        assertEquals(home.getString(R.string.header_report_issue), Home.next(home).getStringExtra("report_issue"));
        menu.performIdentifierAction(R.id.action_send_feedback, 0);
        Intent feedback = Home.next(home);
        assertEquals(ContactSupportActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(home.getString(R.string.header_send_feedback), feedback.getStringExtra("send_feedback"));

        // Swipe starts on, so one toggle turns it off and shows the matching toast.
        menu.performIdentifierAction(R.id.action_swipe_to_surf, 0);
        assertFalse(SharedPreferanceManager.getInstance().getUseSwipeFeature());
        assertEquals("Swipe to surf through topics turned off", ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.action_share_app, 0);
        // Sharing goes through a chooser. The real share intent is the chooser's EXTRA_INTENT, and
        // its text carries the app's long name and a Play Store page built from the package name.
        Intent chooser = Home.next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.longName)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + home.getPackageName()));

        menu.performIdentifierAction(R.id.action_rate_app, 0);
        assertEquals("market://details?id=" + home.getPackageName(), Home.next(home).getDataString());

        menu.performIdentifierAction(R.id.action_manage_subscriptions, 0);
        // The package name is appended as a query parameter to the configured subscriptions
        // address.
        assertEquals(home.getString(R.string.manage_subscriptions_url) + "?package=" + home.getPackageName(), Home.next(home).getDataString());

        menu.performIdentifierAction(R.id.delete_account, 0);
        // Delete account asks for confirmation first. After the positive button, the web view
        // opens with a flag that marks it as the delete-account flow.
        Home.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        Intent delete = Home.next(home);
        assertEquals("https://publisher.example/DeleteAccount/DeleteMyAccount.aspx", delete.getStringExtra("web_view_url"));
        assertTrue(delete.getBooleanExtra("is_opened_for_delete_account", false));
    }
}
