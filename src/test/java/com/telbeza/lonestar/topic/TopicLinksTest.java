/*
 * Robolectric test of how TopicFragment's WebView client sorts the links it is handed: a topic on
 * disk, a topic missing from the sample, a popup: link and a web link. The return value of
 * tapLink, the activities started, and the popup WebView's last URL show which way each link went.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TopicLinksTest {

    /**
     * Drains the shadow's queue of started activities and returns the last one, or null if none
     * was started; after a call the queue is empty.
     */
    private static Intent lastStarted(ShadowActivity shadow) {
        Intent last = null;
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    @Test
    public void linksOpenTopicsPurchasePopupAndBrowser() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        WebView view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);
        ShadowActivity shadow = shadowOf(activity);
        // Throws away whatever opening the topic started, so that later calls see only activities
        // started by the taps.
        lastStarted(shadow);

        // A topic on disk loads in place.
        assertFalse(TopicTestSupport.tapLink(view, TopicTestSupport.topicUrl("iron_deficiency.htm")));

        // A topic not in the sample opens the purchase screen.
        assertTrue(TopicTestSupport.tapLink(view, TopicTestSupport.topicUrl("sickle_cell.htm")));
        assertEquals(PurchaseActivity.class.getName(), lastStarted(shadow).getComponent().getClassName());

        // popup: shows the linked topic in the preview popup.
        assertTrue(TopicTestSupport.tapLink(view, "popup:../iron_deficiency.htm"));
        // mPopupWebView is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field popup = TopicFragment.class.getDeclaredField("mPopupWebView");
        popup.setAccessible(true);
        assertEquals(TopicTestSupport.topicUrl("iron_deficiency.htm"),
                shadowOf((WebView) popup.get(TopicTestSupport.topic(activity))).getLastLoadedUrl());

        // A web link goes to the browser.
        assertTrue(TopicTestSupport.tapLink(view, "https://www.example.org/"));
        Intent browser = lastStarted(shadow);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The test expects the browser intent to carry http, although the link used https.
        assertEquals("http://www.example.org/", browser.getDataString());
    }
}
