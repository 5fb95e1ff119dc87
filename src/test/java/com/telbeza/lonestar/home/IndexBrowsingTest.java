/*
 * Follows the path from the home screen's index list into a topic. Clicking the first index row
 * must start SplitScreenActivity with the table of contents, toc.json, as its HIERARCHICAL_LIST
 * extra. That activity is then built from the captured intent. It must show a list fragment with
 * three entries, and picking the third entry must replace the fragment with a topic showing that
 * file from the installed edition.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IndexBrowsingTest {

    @Test
    public void anIndexChosenOnHomeOpensItsTreeAndAnEntryOpensItsTopic() throws Exception {
        File edition = SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView indices = home.findViewById(R.id.indices_list);
        // The index rows appear only after loading finishes, so the test waits until both are
        // there.
        SampleTitle.await(() -> indices.getChildCount() == 2);
        assertEquals("Table of Contents", ((TextView) indices.getChildAt(0).findViewById(R.id.txt_index_name)).getText().toString());

        indices.getChildAt(0).performClick();
        // Robolectric records the intent without starting the activity, so the test builds
        // SplitScreenActivity from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SplitScreenActivity.class.getName(), intent.getComponent().getClassName());
        HierarchicalList toc = intent.getParcelableExtra("HIERARCHICAL_LIST");
        assertEquals("toc.json", toc.getFileName());

        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof HierarchicalListFragment);
        ListView entries = split.findViewById(R.id.list_entries);
        // The top level of the table of contents has three entries.
        SampleTitle.await(() -> entries.getCount() == 3);
        entries.performItemClick(null, 2, 0); // "Asthma", a topic at the top level
        shadowOf(Looper.getMainLooper()).idle();

        Fragment topic = split.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        assertTrue(topic instanceof TopicFragment);
        assertEquals("file://" + edition + "/content/HTML/asthma.htm", topic.requireArguments().getString("topic_url"));
    }
}
