/*
 * Checks how push payload extras become started activities, both when the splash screen is
 * launched with them and when a running home screen receives them through `newIntent`. A "link"
 * extra opens a browsable `ACTION_VIEW` of the URL. An app link extra carries a store URL whose id
 * parameter names a package: it opens that package's launcher activity when the package is
 * installed, and otherwise views the URL like a plain link.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PushLinkTest {

    /**
     * The package made to look installed by `installOtherApp`, and also the value of the store
     * URL's id parameter.
     */
    private static final String OTHER_APP = "com.example.other";

    @Rule
    public final VendorServer server = new VendorServer();

    /**
     * The intent targets `SplashActivity`, yet the home screen test passes it to `newIntent` as
     * well; there only its extras are what the checks depend on.
     */
    private static Intent push(String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra(key, value);
    }

    @Test
    public void startOpensLinksAndInstalledApps() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push("link", "https://example.org/news")).setup().get();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/news"), browser.getData());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // not installed: the app link opens as a link
        String appLink = "https://play.example/store?id=" + OTHER_APP;
        // "AppLink" here and "applink" below are both expected to be recognised as the app link
        // key.
        splash = Robolectric.buildActivity(SplashActivity.class, push("AppLink", appLink)).setup().get();
        assertEquals(Uri.parse(appLink), shadowOf(splash).getNextStartedActivity().getData());

        // Installing before the third launch turns the same URL from a browser view into a start
        // of the package's launcher activity.
        installOtherApp();
        splash = Robolectric.buildActivity(SplashActivity.class, push("applink", appLink)).setup().get();
        assertEquals(OTHER_APP, shadowOf(splash).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void homeScreenOpensLinksAndInstalledApps() {
        PrefUtils.markEulaAccepted(true);
        installOtherApp();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Drops whatever the home screen started during its own setup, so the checks below see
        // only activities caused by the pushes.
        shadowOf(home.get()).clearNextStartedActivities();
        home.newIntent(push("link", "https://example.org/news"));
        assertEquals(Uri.parse("https://example.org/news"), shadowOf(home.get()).getNextStartedActivity().getData());
        home.newIntent(push("applink", "https://play.example/store?id=" + OTHER_APP));
        assertEquals(OTHER_APP, shadowOf(home.get()).getNextStartedActivity().getComponent().getPackageName());
    }

    private static void installOtherApp() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = OTHER_APP;
        launcher.activityInfo.name = OTHER_APP + ".Main";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a `ResolveInfo` that answers the `ACTION_MAIN`/`CATEGORY_LAUNCHER` query
        // limited to the package, so a launcher lookup for it finds `com.example.other.Main`.
        // `installPackage` below makes the package itself known to the package manager.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(OTHER_APP), launcher);
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        packages.installPackage(info);
    }
}
