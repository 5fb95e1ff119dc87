/*
 * Robolectric test that opened topics go into the history table newest first and that the home
 * screen's history card shows them and reopens one. It opens Anemia, follows a link to Iron
 * Deficiency Anemia, and reads the history through PrefUtils. Then a new HomeActivity's popup list
 * is clicked and the reopened page's URL is checked.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicHistoryTest {

    @Test
    public void openedTopicsAreRecordedMostRecentFirst() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        android.webkit.WebView view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);
        // Calling the client directly loads nothing, so the page is loaded by hand, as the WebView
        // itself would do after a false answer, and then its load is finished.
        TopicTestSupport.tapLink(view, TopicTestSupport.topicUrl("iron_deficiency.htm"));
        view.loadUrl(TopicTestSupport.topicUrl("iron_deficiency.htm"));
        TopicTestSupport.finishLoad(view);

        HistoryItem[] history = PrefUtils.getHistoryTableItems();
        assertEquals(2, history.length);
        // Index 0 is the newest entry, the linked topic T101; the opening topic T100 comes after
        // it.
        assertEquals("T101", history[0].getTargetId());
        assertEquals("Iron Deficiency Anemia", history[0].getTopicTitle());
        assertEquals("T100", history[1].getTargetId());

        // The home screen's history card lists them and reopens one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TopicTestSupport.click(home.findViewById(R.id.history_card));
        // The card shows its list in a popup window, which the shadow application keeps as the
        // latest one.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_index_entry);
        // Position 1 is the older entry, the same order as in the history table.
        assertEquals("Anemia", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        TopicTestSupport.idle();
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"), shadowOf(TopicTestSupport.webView(home)).getLastLoadedUrl());
    }
}
