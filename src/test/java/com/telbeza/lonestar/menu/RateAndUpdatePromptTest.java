/*
 * Checks when the rate-app prompt appears across repeated launches, and that a manifest requiring
 * a newer version asks the user to update. Each simulated launch creates the splash activity and
 * sets up a new home activity within the same test, so preferences carry over between launches.
 * Prompts are found in Robolectric's record of every dialog shown. A launch that shows no new
 * prompt therefore returns the same dialog as before.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplashActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.downloadManager.SkyscapeDownloadManager;
import com.telbeza.lonestar.rateapp.AlreadyRatedAppDialog;
import com.telbeza.lonestar.rateapp.RateAppDialog;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RateAndUpdatePromptTest {

    /** The last prompt of this kind shown so far (other dialogs may show above it). */
    private static Dialog last(Class<?> kind) {
        // Keeps the last match, so the newest prompt of that class wins. Returns null if none was
        // ever shown.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(dialog)) found = dialog;
        }
        return found;
    }

    private static Dialog launch() {
        // Splash is only created, while home is set up fully and the looper is idled before the
        // prompt is looked up.
        Robolectric.buildActivity(SplashActivity.class).create();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Home.idle();
        return last(RateAppDialog.class);
    }

    @Test
    public void ratePromptComesOnceALaunchEverySevenDaysUntilDontAskAgain() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        Dialog rate = launch();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_close).performClick();
        assertFalse(rate.isShowing());

        // assertSame holds because no new dialog was shown, so last still finds the old, closed
        // one.
        assertSame(rate, launch()); // within seven days: not asked

        // Eight days back is past the seven-day wait, so the next launch asks again.
        PrefUtils.setLastAskedRateAppDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        Dialog again = launch();
        assertTrue(again != rate && again.isShowing());
        // Already rated shows a second dialog, whose don't-ask-again button sets a lasting flag.
        again.findViewById(R.id.btn_already_rated).performClick();
        Dialog rated = last(AlreadyRatedAppDialog.class);
        assertTrue(rated.isShowing());
        rated.findViewById(R.id.btn_dont_ask_again).performClick();
        assertTrue(PrefUtils.isRateAppDoNotAskSet());

        // A last-asked date of 0 is far past seven days, so only the don't-ask flag can keep the
        // prompt away. The old dialog coming back proves no new one was shown.
        PrefUtils.setLastAskedRateAppDate(0);
        assertSame(again, launch());
    }

    @Test
    public void aManifestNeedingANewerAppAsksToUpdateFromTheStore() throws Exception {
        HomeActivity home = Home.start("\"mMinimumVersionAndroid\": \"1.0\"", "\"mMinimumVersionAndroid\": \"99.0\"");
        // A manifest-download broadcast limited to this package, with the success status set,
        // after which the home screen checks the raised minimum version of 99.0.
        home.sendBroadcast(new Intent("com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD").setPackage(home.getPackageName())
                .putExtra(SkyscapeDownloadManager.MANIFEST_DOWNLOAD_STATUS, true));
        Home.idle();
        androidx.appcompat.app.AlertDialog update = Home.latestAlert();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.idle();
        assertEquals("market://details?id=" + home.getPackageName(), Home.next(home).getDataString());
    }
}
