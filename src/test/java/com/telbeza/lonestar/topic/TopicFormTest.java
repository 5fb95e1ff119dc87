/*
 * Robolectric test that drives a form topic in HomeActivity from first answer to printable page.
 * It writes the form page, a printable template and a "T900" entry in targets.json, then opens the
 * topic through TopicFragment. Each link tap answers the app's last JavaScript callback with the
 * page's HTML. The test checks the toast, the notes JSON, the restored temp page and the filled
 * print file, in that order, because each step works from the state the one before it left.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.home.SampleTitle;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TopicFormTest {

    /**
     * Template of the form page; String.format puts the answer into the textarea's value
     * attribute, so FORM with "Ferritin 8" is the page as if that answer were typed.
     */
    private static final String FORM = "<html><head><title>Form One</title></head><body>"
            + "<textarea id=\"note1\" value=\"%s\"></textarea></body></html>";

    /**
     * Reads the whole file as UTF-8, which the asserts need to match the typed answers.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the form topic the way the home screen opens a topic, and returns its page. */
    private static WebView open(HomeActivity home) {
        // The tag must be "TopicFragment", because TopicTestSupport.topic and webView look the
        // fragment up by it; "T900" is the target id that this test adds to targets.json.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                TopicFragment.newInstance(TopicTestSupport.topicUrl("form one.htm"), "Form One", null, "T900", false, false),
                "TopicFragment").commit();
        TopicTestSupport.idle();
        return TopicTestSupport.webView(home);
    }

    /** Plays the page's part: a link is tapped and the page's script returns its HTML with the answer typed. */
    private static void tapWithAnswer(WebView view, String link, String answer) {
        TopicTestSupport.tapLink(view, link);
        // The tap made the app run a script in the page, and the shadow keeps its callback; the
        // test feeds it the form HTML, which is what the page's script would return.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(String.format(FORM, answer));
        TopicTestSupport.idle();
    }

    @Test
    public void answersAreSavedRestoredAndPrinted() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        File html = new File(TopicTestSupport.filesDir(), TopicTestSupport.HTML);
        // The form starts with an empty answer, so anything restored later can only come from the
        // saved note.
        write(new File(html, "form one.htm"), String.format(FORM, ""));
        write(new File(html, "form_print.htm"), "<table><tr><td><div id=\"note1\"></div></td></tr></table>");
        // HTML names sample/lonestar.sample/content/HTML/, so two levels up this gives
        // sample/lonestar.sample/meta/targets.json.
        File targets = new File(html, "../../meta/targets.json");
        JSONObject json = new JSONObject(read(targets));
        // hiddenId names form_print.htm, the template whose note1 div the print step fills.
        json.put("T900", new JSONObject().put("url", "/HTML/form one.htm").put("title", "Form One")
                .put("hiddenId", "e/content/HTML/form_print.htm"));
        write(targets, json.toString());
        // The activity is built only after the targets file is written, so it sees the new entry.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        WebView view = open(home);
        tapWithAnswer(view, "savenotes://save", "Ferritin 8");
        assertEquals("Note Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(read(new File(TopicTestSupport.filesDir(), "Notes/latest_common.json")).contains("\"note1\":\"Ferritin 8\""));

        // Opened again, the form shows the saved answer, though its name has a space (loaded as %20).
        view = open(home);
        String restored = shadowOf(view).getLastLoadedUrl();
        assertTrue(restored, restored.endsWith("/content/output/tempHTML.html"));
        assertTrue(read(new File(Uri.parse(restored).getPath())).contains("Ferritin 8"));

        // Print: the page sends itself back as a source:// link; the answer fills the printable page.
        tapWithAnswer(view, "generatetopdf://print", "Ferritin 9");
        // Uri.encode escapes the HTML so it can travel inside a link.
        tapWithAnswer(view, "source://" + Uri.encode(String.format(FORM, "Ferritin 9")), "Ferritin 9");
        File printable = new File(TopicTestSupport.filesDir(), "Notes/newFile.html");
        assertEquals("Ferritin 9", Jsoup.parse(read(printable)).getElementById("note1").text());
        // Moves the main looper clock ahead two seconds so that the load of the printable page,
        // which does not happen at once, has run before the last URL is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("file://" + printable.getPath(), shadowOf(view).getLastLoadedUrl());
    }
}
