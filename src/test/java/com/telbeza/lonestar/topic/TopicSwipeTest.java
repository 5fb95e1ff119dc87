/*
 * Robolectric test that a horizontal fling on a topic page in SplitScreenActivity moves to the
 * next or previous topic only while the swipe setting is on. The activity gets the sample title's
 * first hierarchical list, the test opens Anemia through two list clicks, then sends fake touch
 * gestures and reads the shown topic from the fragment's arguments.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;
import com.telbeza.lonestar.util.SharedPreferanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicSwipeTest {

    /**
     * Set in the test and used by the helpers, which need the activity.
     */
    private SplitScreenActivity split;

    /**
     * The shown topic is the display name passed in the arguments of the fragment tagged
     * "TopicFragment".
     */
    private String shownTopic() {
        return split.getSupportFragmentManager().findFragmentByTag("TopicFragment").requireArguments().getString("topic_displayName");
    }

    /** A quick horizontal fling of dx pixels across the shown topic's page. */
    private void fling(float dx) {
        android.view.View page = split.getSupportFragmentManager().findFragmentByTag("TopicFragment").requireView().findViewById(R.id.topic_view);
        long t = SystemClock.uptimeMillis();
        // Three points from x 300 to 300 + dx along y 200; dx = -600 gives 300, 0 and -300, a
        // fling to the left.
        float[] xs = {300, 300 + dx / 2, 300 + dx};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The events are 20 ms apart, 40 ms in all, which keeps the gesture quick.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i], 200, 0));
        }
        TopicTestSupport.idle();
    }

    @Test
    public void swipeOpensNextAndPreviousTopicOnlyWhenTheSettingIsOn() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        SkyscapeTitleAPI api = SampleTitle.connect(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitScreenActivity.class)
                .putExtra("HIERARCHICAL_LIST", api.getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).get(0));
        split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        ListView list = split.findViewById(R.id.list_entries);
        // The list fills in the background, so the test waits for it to have entries before
        // clicking.
        SampleTitle.await(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0); // Hematology
        list.performItemClick(null, 0, 0); // Anemia
        TopicTestSupport.idle();
        assertEquals("Anemia", shownTopic());

        // A fling to the left opens the next topic and one to the right goes back.
        fling(-600);
        assertEquals("Iron Deficiency Anemia", shownTopic());
        fling(600);
        assertEquals("Anemia", shownTopic());

        SharedPreferanceManager.getInstance().setUseSwipeFeature(false);
        fling(-600);
        assertEquals("Anemia", shownTopic());
        // With the setting off, the topic stays and a toast asks to turn the setting on.
        assertEquals("Please enable swipe feature", ShadowToast.getTextOfLatestToast());
    }
}
