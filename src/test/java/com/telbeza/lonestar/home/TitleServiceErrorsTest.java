/*
 * Checks how the screens behave when title data is missing or broken. With nothing installed, the
 * home screen has no title, shows the fallback logo, lists no indices, and its logo click starts
 * nothing. With the sample installed, the table of contents file is deleted after the intent is
 * built, and the list opens empty with its empty-state view visible. A truncated index list file
 * makes getHierarchicalList return an empty list.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TitleServiceErrorsTest {

    @Test
    public void withNoTitleOnDiskHomeShowsTheFallbackLogoAndOpensNothing() throws Exception {
        // Nothing is installed, so the app finds no title on disk.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The static title stays null because loading finds nothing.
        assertNull(BaseActivity.title);
        ImageView logo = home.findViewById(R.id.img_title_logo);
        assertTrue(BitmapFactory.decodeResource(home.getResources(), R.drawable.home_logo)
                .sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.indices_list)).getChildCount());
        logo.performClick();
        // A null next intent means the click started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aMissingOrUnreadableIndexFileGivesAnEmptyList() throws Exception {
        File edition = SampleTitle.install(RuntimeEnvironment.getApplication());
        // The intent is built while the files are still whole. The deletion below is seen only
        // when the list screen loads.
        SkyscapeTitleAPI api = SampleTitle.connect(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitScreenActivity.class)
                .putExtra("HIERARCHICAL_LIST", api.getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).get(0));
        assertTrue(new File(edition, "meta/toc.json").delete());

        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A missing toc.json gives zero entries.
        assertEquals(0, ((ListView) split.findViewById(R.id.list_entries)).getCount());
        assertEquals(View.VISIBLE, split.findViewById(R.id.txt_empty).getVisibility());

        // Overwrites the index list with JSON cut off after its first key.
        Files.write(new File(edition, "meta/indexlist.json").toPath(), "[{\"DisplayName\":".getBytes());
        // The same API is asked again after the file changes, and it returns an empty list rather
        // than throwing.
        assertTrue(api.getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).isEmpty());
    }
}
