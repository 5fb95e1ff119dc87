/*
 * Tests the audiobook player service against a topic page. play() opens the Anemia topic as an
 * audiobook, calls the page's JavaScript bridge as the page script would, and builds the service
 * from the start intent the app requested. The tests then send control intents, directly or
 * through the notification's pending intents. They check the JavaScript evaluated in the WebView,
 * the static playing state, the saved audio position and the topic reopened from the notification.
 */
package com.telbeza.lonestar.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;

import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.service.AudioPlayerService;
import com.telbeza.lonestar.topic.TopicTestSupport;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TopicAudioTest {

    /**
     * These are filled in by play() and shared with the tests, which read the WebView's last
     * script and call the page bridge.
     */
    private HomeActivity activity;
    private WebView view;
    private TopicFragment.WebAppInterface page;
    private ServiceController<AudioPlayerService> service;

    @After
    public void stopService() {
        // Stays null if play() failed before building the service, so there is nothing to destroy.
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens an audiobook topic and plays the page's part: its audio starts. */
    private ServiceController<AudioPlayerService> play() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        BaseActivity.title.setAudioBook(true);
        view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);
        // The bridge that the topic registers under "JSInterface" is taken from the shadow so the
        // test can call the page callbacks directly.
        page = (TopicFragment.WebAppInterface) shadowOf(view).getJavascriptInterface("JSInterface");
        // Clears earlier starts so the next started service is the one onAudioPlaying requested.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        page.onAudioPlaying();
        TopicTestSupport.idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioPlayerService.ACTION_START, start.getAction());
        // Stores the service in the field as well as returning it, so that @After cleans it up.
        service = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        return service;
    }

    /**
     * Calls onStartCommand directly with start id 2, then idles so the resulting script evaluation
     * and state changes land before asserts.
     */
    private void send(ServiceController<AudioPlayerService> service, Intent intent) {
        service.get().onStartCommand(intent, 0, 2);
        TopicTestSupport.idle();
    }

    @Test
    public void playPauseSkipAndResumePosition() throws Exception {
        ServiceController<AudioPlayerService> service = play();
        assertTrue(AudioPlayerService.isCurrentlyPlaying());
        assertEquals("Anemia", AudioPlayerService.getBookTitle());

        send(service, new Intent(AudioPlayerService.ACTION_REWIND));
        // Each control becomes a script run in the WebView: rewind subtracts 15 from currentTime
        // and forward adds 15.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("a.currentTime-15"));
        send(service, new Intent(AudioPlayerService.ACTION_FORWARD));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("a.currentTime+15"));
        send(service, new Intent(AudioPlayerService.ACTION_PLAY_PAUSE));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("a.pause()"));
        assertFalse(AudioPlayerService.isCurrentlyPlaying());

        // The page reports its position and gets it back when it plays again.
        page.onAudioProgress("file:///media/anemia.mp3", 42000L);
        // The position is keyed by media URL, so the 42000 reported for anemia.mp3 comes back
        // unchanged for the same URL.
        assertEquals(42000L, page.getSavedAudioPosition("file:///media/anemia.mp3"));
    }

    @Test
    public void notificationControlsReachTopicAndTapReopensIt() throws Exception {
        ServiceController<AudioPlayerService> service = play();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Three actions, used below by index: 0 is rewind, 1 is play/pause and 2 is forward.
        assertEquals(3, notification.actions.length);

        // getSavedIntent unwraps the pending intent into the intent it would deliver, so the
        // service sees what a notification tap sends.
        send(service, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("a.currentTime-15"));
        send(service, shadowOf(notification.actions[2].actionIntent).getSavedIntent());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("a.currentTime+15"));
        send(service, shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertFalse(AudioPlayerService.isCurrentlyPlaying());

        // The content intent carries the topic URL, and a new HomeActivity built from it loads
        // that topic.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"), open.getStringExtra("topicUrl"));
        HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        TopicTestSupport.idle();
        assertEquals(TopicTestSupport.topicUrl("anemia.htm"),
                shadowOf(TopicTestSupport.webView(reopened)).getLastLoadedUrl());

        send(service, new Intent(AudioPlayerService.ACTION_STOP));
        // Stop makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
