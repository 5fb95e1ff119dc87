/*
 * Checks the floating mini player across screens while an audiobook topic plays. The test opens a
 * topic, fires the page's audio-playing callback and builds the service from the start intent the
 * app asked for. A second home screen then shows the player, which the test drags and taps to
 * reopen the topic. It ends by going back and stopping the service. The touch helper sends raw
 * events to the bar and idles after each one so that handlers run in order.
 */
package com.telbeza.lonestar.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.service.AudioPlayerService;
import com.telbeza.lonestar.topic.TopicTestSupport;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void showsWhilePlayingOffTheTopicDragsReopensTheTopicAndGoesWhenStopped() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        HomeActivity topic = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        BaseActivity.title.setAudioBook(true);
        WebView view = TopicTestSupport.webView(topic);
        TopicTestSupport.finishLoad(view);
        // Clears earlier starts, so the next started service read below is the one requested by
        // onAudioPlaying.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((TopicFragment.WebAppInterface) shadowOf(view).getJavascriptInterface("JSInterface")).onAudioPlaying();
        TopicTestSupport.idle();
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // On the topic screen that is itself playing, the mini player stays hidden.
        assertEquals(View.GONE, topic.findViewById(R.id.miniPlayerContainer).getVisibility());

        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        TopicTestSupport.idle();
        View mini = home.findViewById(R.id.miniPlayerContainer);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Anemia", ((TextView) home.findViewById(R.id.miniPlayerTitle)).getText().toString());

        View bar = home.findViewById(R.id.miniPlayerBar);
        // The position before the drag is taken as the baseline, because the asserts below check
        // only the relative shift.
        float x = mini.getX();
        float y = mini.getY();
        touch(bar, MotionEvent.ACTION_DOWN, 200, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 180, 240);
        touch(bar, MotionEvent.ACTION_UP, 180, 240);
        // Down at (200,300) and up at (180,240) is a delta of (-20,-60), so the container moves by
        // exactly that, within 0.1.
        assertEquals(x - 20, mini.getX(), 0.1f);
        assertEquals(y - 60, mini.getY(), 0.1f);
        // A drag must not count as a tap: no activity was started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Down at (100,100) and up at (105,103) moves only 5 and 3, and the test expects this
        // small a move to act as a tap and reopen the topic.
        touch(bar, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bar, MotionEvent.ACTION_UP, 105, 103);
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"), reopen.getStringExtra("topicUrl"));
        // The reopen intent goes to the existing home through newIntent rather than to a new
        // activity, so the same mini view is checked after it.
        homeController.newIntent(reopen);
        TopicTestSupport.idle();
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"), shadowOf(TopicTestSupport.webView(home)).getLastLoadedUrl());
        assertEquals(View.GONE, mini.getVisibility());

        // Going back from the topic while audio still plays brings the mini player back.
        home.onBackPressed();
        TopicTestSupport.idle();
        assertEquals(View.VISIBLE, mini.getVisibility());
        // Start id 2 keeps this command apart from the first start, id 1. The destroy that follows
        // ends the service, so the player hides.
        service.get().onStartCommand(new Intent(AudioPlayerService.ACTION_STOP), 0, 2);
        service.destroy();
        TopicTestSupport.idle();
        assertEquals(View.GONE, mini.getVisibility());
    }

    /**
     * The event is built with down and event time 0 and no meta state, and recycled after
     * dispatch. Idling lets any posted layout or click work finish before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        TopicTestSupport.idle();
    }
}
