/*
 * Opens the sample title's anemia topic and checks two things: that the WebView was asked to load
 * that topic's file, and that the topic toolbar shows its title. The class installs the
 * PageTitleWebView shadow from TopicTestSupport, and finishLoad is called on the WebView before
 * either check.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicTestSupport.PageTitleWebView.class)
public class ReadTopicTest {

    @Test
    public void topicFileLoadsInWebViewAndToolbarShowsTitle() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        WebView view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);

        // The expected address comes from topicUrl in the same support class, so this test does
        // not spell out the file address itself.
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"), shadowOf(view).getLastLoadedUrl());
        Toolbar toolbar = TopicTestSupport.find(activity, R.id.topic_toolbar);
        assertEquals("Anemia", toolbar.getTitle().toString());
    }
}
