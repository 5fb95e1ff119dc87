/*
 * Opens the About screen from the home screen's settings menu, then checks its name, version line,
 * edition page and close button. The Home helpers start the home screen, idle it and fetch the
 * next started intent.
 */
package com.telbeza.lonestar.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.AboutActivity;
import com.telbeza.lonestar.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void aboutItemOpensTheAboutScreenWithTheEditionsPageAndCloses() throws Exception {
        HomeActivity home = Home.start();
        // The settings button opens the menu. Idling lets it show before its About item is
        // clicked.
        home.findViewById(R.id.user_setting_fab).performClick();
        Home.idle();
        home.findViewById(R.id.about_galaxy).performClick();
        Intent intent = Home.next(home);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.longName), ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());
        // Only the label and the space after it are checked, since the test does not fix the
        // version text that follows.
        assertTrue(((TextView) about.findViewById(R.id.txt_version)).getText().toString().startsWith(about.getString(R.string.about_version) + " "));
        // The sample edition carries about/about.html, so the page replaces the default block.
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_view).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.default_about_layout).getVisibility());
        about.findViewById(R.id.btn_close).performClick();
        // Close finishes the About screen instead of starting another.
        assertTrue(about.isFinishing());
    }
}
