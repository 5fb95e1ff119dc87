/*
 * Under a tablet landscape configuration, the split screen shows the hierarchical list fragment
 * beside a topic fragment. The topic fragment loads in the background and opens on the sample
 * title's "Anemia" topic. Closing the list hides it and the divider, and the toolbar's navigation
 * icon shows both again. An index-selection result delivered to the activity updates the index
 * name label.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers select smallest-width 600dp landscape resources; the test expects the two-pane
 * layout containing both `topiclist_fragment` and `topicviewer_fragment` under them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class SplitScreenTest {

    @Test
    public void onATabletTheListSitsBesideTheTopicHidesShowsAndSwitchesIndex() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        SkyscapeTitleAPI api = SampleTitle.connect(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitScreenActivity.class)
                .putExtra("HIERARCHICAL_LIST", api.getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).get(0));

        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.topiclist_fragment) instanceof HierarchicalListFragment);
        // The viewer pane is filled after background loading, so the test waits for a
        // `TopicFragment` there before reading its arguments.
        SampleTitle.await(() -> split.getSupportFragmentManager().findFragmentById(R.id.topicviewer_fragment) instanceof TopicFragment);
        Fragment topic = split.getSupportFragmentManager().findFragmentById(R.id.topicviewer_fragment);
        assertEquals("Anemia", topic.requireArguments().getString("topic_displayName"));

        View list = split.findViewById(R.id.topiclist_fragment);
        split.findViewById(R.id.btn_close_list).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, split.findViewById(R.id.dividebar).getVisibility());
        Toolbar toolbar = topic.requireView().findViewById(R.id.topic_toolbar);
        // The navigation icon has no id to find it by, so the loop clicks every `ImageButton`
        // child of the toolbar. The test expects that to be the open-list icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the "open list" icon
            }
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, split.findViewById(R.id.dividebar).getVisibility());

        // Calls the result handler directly with request and result code 5 and the extra that
        // `SelectIndexActivity` returns, without starting that screen.
        split.onActivityResult(5, 5, new Intent().putExtra("selected_index", "Main Index"));
        assertEquals("Main Index", ((TextView) split.findViewById(R.id.txt_index_name)).getText().toString());
    }
}
