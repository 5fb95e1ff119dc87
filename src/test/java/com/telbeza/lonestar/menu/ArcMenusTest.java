/*
 * Exercises the two floating arc menus on the home screen: the galaxy menu of sibling apps and
 * pages, and the user settings menu. Each item is reached the same way: click its fab, idle the
 * main looper so the open animation ends, then click the item. Each outcome is read from the next
 * started intent or from view state. All steps share one activity and one package manager, so
 * order matters: the uninstalled sibling is tried before any package is installed.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.RegistrationWebActivity;
import com.telbeza.lonestar.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ArcMenusTest {

    @Test
    public void galaxyAndUserSettingsMenusOpenCloseAndRunTheirItems() throws Exception {
        HomeActivity home = Home.start();
        View galaxyFab = home.findViewById(R.id.galaxy_fab);
        View galaxyMenu = home.findViewById(R.id.galaxy_menu_layout);

        // The first click opens the menu and selects the fab. The second click closes it, leaving
        // it INVISIBLE rather than GONE.
        galaxyFab.performClick();
        Home.idle();
        assertEquals(View.VISIBLE, galaxyMenu.getVisibility());
        assertTrue(galaxyFab.isSelected());
        galaxyFab.performClick();
        Home.idle();
        assertEquals(View.INVISIBLE, galaxyMenu.getVisibility());
        assertFalse(galaxyFab.isSelected());

        // Exam-prep page: the in-app web view with the bottom toolbar.
        galaxyFab.performClick();
        Home.idle();
        home.findViewById(R.id.usmle).performClick();
        Home.idle();
        // Choosing an item closes the menu by itself, so every later item needs the fab clicked
        // again first.
        assertEquals(View.INVISIBLE, galaxyMenu.getVisibility());
        Intent web = Home.next(home);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://usmle.publisher.example/#androidapps", web.getStringExtra("web_view_url"));
        assertTrue(web.getBooleanExtra("is_bottom_toolbar_enable", false));

        // A sibling app that is not installed is offered from the store.
        galaxyFab.performClick();
        Home.idle();
        home.findViewById(R.id.skillshub).performClick();
        // A sibling app that is not installed brings up a dialog, and its positive button sends
        // the user to the store listing for that package.
        Home.latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        assertEquals("market://details?id=com.telbeza.skillshub", Home.next(home).getDataString());

        // An installed one is launched.
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        PackageInfo buzz = new PackageInfo();
        buzz.packageName = "com.telbeza.buzz";
        pm.installPackage(buzz);
        ComponentName launcher = new ComponentName("com.telbeza.buzz", "com.telbeza.buzz.Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        galaxyFab.performClick();
        Home.idle();
        home.findViewById(R.id.buzz).performClick();
        // Matching the registered ComponentName shows the launch path was taken rather than the
        // store offer.
        assertEquals(launcher, Home.next(home).getComponent());

        // User settings: profile asks a signed-out user to sign in; settings opens the drawer.
        View userFab = home.findViewById(R.id.user_setting_fab);
        userFab.performClick();
        Home.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_setting_menu_layout).getVisibility());
        // A fresh test environment has no signed-in user, so the profile item opens registration.
        home.findViewById(R.id.user_profile).performClick();
        assertEquals(RegistrationWebActivity.class.getName(), Home.next(home).getComponent().getClassName());
        userFab.performClick();
        Home.idle();
        // Settings closes the arc menu and opens the drawer from the END side.
        home.findViewById(R.id.settings_galaxy).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Each pass idles the looper for one second and then advances the drawer's scroller once.
        // The loop always runs 20 passes rather than stopping when the drawer is open.
        for (int i = 0; i < 20; i++) { // no drawing here: step the drawer's slide as a frame would
            Home.idle();
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.user_setting_menu_layout).getVisibility());
    }
}
