/*
 * Helpers shared by the topic tests, all working on a HomeActivity whose TopicFragment is tagged
 * "TopicFragment". They build file URLs of sample pages, find the fragment's views, open the
 * toolbar star menu and pick from it, and click views. Each helper that acts runs the main looper
 * afterwards, so what the action posted has happened before it returns. finishLoad and tapLink
 * call the WebView client themselves, since the shadow WebView does not load pages;
 * PageTitleWebView gives getTitle the title of the file last loaded.
 */
package com.telbeza.lonestar.topic;

import com.telbeza.lonestar.fragments.TopicFragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import android.webkit.WebView;

import com.telbeza.lonestar.activities.HomeActivity;

import org.jsoup.Jsoup;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Puts the sample title (stubs/title) where a user who bought nothing keeps it, and opens one of
 * its topics in HomeActivity the way the audio notification does (extras topicUrl and title).
 */
public final class TopicTestSupport {

    /**
     * Relative to the files folder and ending in a slash, so a page name can be added straight on.
     */
    static final String HTML = "sample/lonestar.sample/content/HTML/";

    private TopicTestSupport() {
    }

    public static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    public static String topicUrl(String page) {
        return "file://" + new File(filesDir(), HTML + page).getPath();
    }

    public static HomeActivity openTopic(String page, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("topicUrl", topicUrl(page)).putExtra("title", title);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Runs what the activity posted while starting, so the topic is open when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static TopicFragment topic(HomeActivity activity) {
        // Null when no fragment has this tag, which makes webView and find throw.
        return (TopicFragment) activity.getSupportFragmentManager().findFragmentByTag("TopicFragment");
    }

    public static WebView webView(HomeActivity activity) {
        return topic(activity).getView().findViewById(com.telbeza.lonestar.R.id.topic_view);
    }

    /**
     * The cast to T is not checked; a wrong view type fails with ClassCastException where the
     * result is assigned.
     */
    public static <T extends android.view.View> T find(HomeActivity activity, int id) {
        return topic(activity).getView().findViewById(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the toolbar star's menu and returns the list it shows, holding the real menu items. */
    public static ListView starMenu(HomeActivity activity) {
        Toolbar toolbar = find(activity, com.telbeza.lonestar.R.id.topic_toolbar);
        toolbar.getMenu().performIdentifierAction(com.telbeza.lonestar.R.id.action_favourites, 0);
        idle();
        // The popup is the window added last, so the last view in the shadow window manager holds
        // the menu's list.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return listIn(views.get(views.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView, the view itself included, or null if
     * there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static String label(ListView menu, int id) {
        return item(menu, id).getTitle().toString();
    }

    /**
     * Null when no item has this id, so label then throws NullPointerException.
     */
    private static MenuItem item(ListView menu, int id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                return (MenuItem) menu.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /**
     * Clicks every item with this id, not only the first, and runs the looper once at the end.
     */
    public static void choose(ListView menu, int id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** Clicks a view and runs what the click posted. */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the page's part for the title: a WebView reports the loaded page's {@code <title>}. */
    @Implements(WebView.class)
    public static class PageTitleWebView extends ShadowWebView {
        /**
         * Parses the file under the last loaded URL; a null URL or an unreadable file falls back
         * to the shadow's own title.
         */
        @Implementation
        @Override
        protected String getTitle() {
            try {
                return Jsoup.parse(new File(Uri.parse(getLastLoadedUrl()).getPath()), "UTF-8").title();
            } catch (Exception e) {
                return super.getTitle();
            }
        }
    }

    /** Plays the page's part: its load finishes. */
    public static void finishLoad(WebView view) {
        // Reports the last loaded URL as finished, so the page must have been loaded before this
        // call.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the page's part: a link in it is tapped. Returns true when the app kept the page. */
    public static boolean tapLink(WebView view, String url) {
        // The return value is the client's answer, true when the app took the link itself.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }
}
