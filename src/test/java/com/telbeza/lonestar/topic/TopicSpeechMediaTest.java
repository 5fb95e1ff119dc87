package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.media3.exoplayer.ExoPlayer;

import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicSpeechMediaTest.Scripts.class)
public class TopicSpeechMediaTest {

    /** Keeps the scripts the app runs in the page. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static, so it holds scripts from every WebView, and it is cleared before the load whose
         * scripts are checked.
         */
        static final List<String> RUN = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            RUN.add(script);
            // Calling the parent keeps ShadowWebView's own recording, which
            // getLastEvaluatedJavascriptCallback and similar methods read.
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void pronounceSpeaksClipPlaysAndReadAlongGetsTheTopicsSegments() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        WebView view = TopicTestSupport.webView(activity);
        TopicTestSupport.finishLoad(view);

        // pronounce: the engine (played here) comes up and speaks the words in US English.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TopicTestSupport.tapLink(view, "pronounce:x=heart%20rate");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not start the engine by itself, so the test reports a successful start;
        // the text is spoken only after this.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("heart rate", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());

        // artinart: the clip under the title's media URL goes to the player.
        BaseActivity.title.setMediaURL("file:///media/");
        TopicTestSupport.tapLink(view, "artinart://media1/clip.mp3");
        Field player = TopicFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        ExoPlayer exo = (ExoPlayer) player.get(TopicTestSupport.topic(activity));
        assertEquals("file:///media/clip.mp3", exo.getCurrentMediaItem().localConfiguration.uri.toString());

        // Read-along: the page's highlighter asks the bridge for the topic's segments.
        BaseActivity.title.setAudioBook(true);
        // Read-along needs both the audio-book title and a linked account before the next load.
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        String segments = "[{\"start\":0,\"end\":3.5,\"text\":\"Anemia\"}]";
        // The segments go next to anemia.htm as anemia.json, which the bridge is expected to
        // return for an anemia.mp3 URL.
        Files.write(new File(TopicTestSupport.filesDir(), TopicTestSupport.HTML + "anemia.json").toPath(), segments.getBytes());
        Scripts.RUN.clear();
        // Loading again is what makes the page run the highlighter script that calls the bridge.
        TopicTestSupport.finishLoad(view);
        assertTrue(Scripts.RUN.stream().anyMatch(script -> script.contains("JSInterface.getSegmentsJson(")));
        TopicFragment.WebAppInterface page = (TopicFragment.WebAppInterface) shadowOf(view).getJavascriptInterface("JSInterface");
        assertEquals(segments, page.getSegmentsJson("file:///media/anemia.mp3"));
    }
}
