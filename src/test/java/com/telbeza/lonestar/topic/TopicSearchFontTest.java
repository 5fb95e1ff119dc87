/*
 * Robolectric tests of the topic toolbar's search and font buttons. The search test seeds the
 * search history, searches from the topic, and checks both the suggestion adapter and the
 * preferences XML file on disk. The font test clicks plus and minus and checks the stored size,
 * the WebView's default font size and the reload.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TopicSearchFontTest {

    /**
     * Clicks the search icon, checks that the search bar is shown, types the query and presses the
     * search button.
     */
    private static void search(HomeActivity activity, String query) {
        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.searchMenuIcon));
        assertEquals(View.VISIBLE, TopicTestSupport.find(activity, R.id.search_view).getVisibility());
        AutoCompleteTextView box = TopicTestSupport.find(activity, R.id.txt_search_query);
        box.setText(query);
        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.btn_search));
    }

    /**
     * Polls the default SharedPreferences file up to 100 times, 20 ms apart (about 2 seconds),
     * until it contains expected; it returns the last text read, or an empty string if the file
     * never appeared, and does not fail itself.
     */
    private static String prefsFile(String expected) throws Exception {
        File prefs = new File(TopicTestSupport.filesDir().getParentFile(),
                "shared_prefs/" + RuntimeEnvironment.getApplication().getPackageName() + "_preferences.xml");
        // The file is in shared_prefs, a sibling of the files folder, named after the package with
        // _preferences.xml.
        String xml = "";
        for (int i = 0; i < 100 && !xml.contains(expected); i++) {
            Thread.sleep(20);
            xml = prefs.exists() ? new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8) : "";
        }
        return xml;
    }

    @Test
    public void searchAddsQueryToHistoryKeptOnDisk() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        PrefUtils.saveSearchHistory(new HashSet<>(Collections.singleton("iron")));
        // Waits until the seeded "iron" is on disk before the activity starts.
        prefsFile("iron");
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        TopicTestSupport.finishLoad(TopicTestSupport.webView(activity));

        search(activity, "hemoglobin");

        assertEquals(View.GONE, TopicTestSupport.find(activity, R.id.search_view).getVisibility());
        AutoCompleteTextView box = TopicTestSupport.find(activity, R.id.txt_search_query);
        // Two suggestions: the seeded "iron" and the new "hemoglobin".
        assertEquals(2, box.getAdapter().getCount());
        // The history must reach the preferences file, not only the in-memory set.
        String xml = prefsFile("hemoglobin");
        assertTrue(xml.contains("iron") && xml.contains("hemoglobin"));
    }

    @Test
    public void fontSizeGoesUpAndDownAndIsKept() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        WebView view = TopicTestSupport.webView(activity);
        int start = PrefUtils.getTopicWebViewFontSize();

        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.fontPlusMenuIcon));
        // One click on plus adds 2, both to the stored size and to the WebView's settings.
        assertEquals(start + 2, PrefUtils.getTopicWebViewFontSize());
        assertEquals(start + 2, view.getSettings().getDefaultFontSize());
        // The page reloads so that the new size takes effect.
        assertEquals(1, shadowOf(view).getReloadInvocations());

        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.fontMinusMenuIcon));
        TopicTestSupport.click(TopicTestSupport.find(activity, R.id.fontMinusMenuIcon));
        // Two clicks on minus from start + 2 give start + 2 - 4 = start - 2.
        assertEquals(start - 2, PrefUtils.getTopicWebViewFontSize());
        assertEquals(start - 2, view.getSettings().getDefaultFontSize());
    }
}
