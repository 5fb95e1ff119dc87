/*
 * Checks that, with the sample title installed, the home screen shows the edition's poster in both
 * the main logo and the drawer logo. It also checks that the info popup lists the edition name,
 * the authors and an app version line.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.HomeScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsTheTitleLogoEditionAuthorsAndVersionOnceTheServiceConnects() throws Exception {
        File edition = SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main-looper work still queued after setup, so the title is loaded and the views
        // are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap poster = BitmapFactory.decodeFile(new File(edition, "logo/PosterImage.png").getPath());
        ImageView logo = activity.findViewById(R.id.img_title_logo);
        assertTrue(poster.sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
        ImageView drawerLogo = activity.findViewById(R.id.title_logo);
        assertTrue(poster.sameAs(((BitmapDrawable) drawerLogo.getDrawable()).getBitmap()));

        HomeScreenFragment home = (HomeScreenFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeScreenFragment");
        home.showInfoPopup();
        // Takes the most recent popup window, which is the one showInfoPopup just opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("LoneStar Medical Reference, 2nd Edition", ((TextView) popup.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Authors: LoneStar Editorial Board", ((TextView) popup.findViewById(R.id.txt_author)).getText().toString());
        // Only the prefix is fixed; the version text that follows is not checked.
        assertTrue(((TextView) popup.findViewById(R.id.txt_app_version)).getText().toString().startsWith("LoneStar Version "));
    }
}
