/*
 * Toggles the anemia topic's favourite from the star menu and follows it through the Favourites
 * and Notes screen. The star menu label flips between add and remove. The choice is checked both
 * in AppUtils and on the toolbar's favourites item. The topic is reopened from the list before it
 * is removed again. Each time a topic page is shown, finishLoad runs on its WebView before the
 * star menu is read.
 */
package com.telbeza.lonestar.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.FavouritesNotesFragment;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TopicTestSupport.PageTitleWebView.class)
public class TopicFavouritesTest {

    @Test
    public void starAddsAndRemovesFavouriteListedOnFavouritesScreen() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity activity = TopicTestSupport.openTopic("anemia.htm", "Anemia");
        TopicTestSupport.finishLoad(TopicTestSupport.webView(activity));

        ListView menu = TopicTestSupport.starMenu(activity);
        assertEquals("Add To Favorites", TopicTestSupport.label(menu, R.id.action_bookmark));
        TopicTestSupport.choose(menu, R.id.action_bookmark);
        assertTrue(AppUtils.checkIfTopicIsFavorite("Anemia"));
        Toolbar toolbar = TopicTestSupport.find(activity, R.id.topic_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_favourites).isChecked());

        // The Favourites & Notes screen lists it and opens it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new FavouritesNotesFragment()).addToBackStack(null).commit();
        TopicTestSupport.idle();
        ListView list = activity.findViewById(R.id.list_favourites_notes);
        // The topic sits at position 1. The entry at position 0 is not checked.
        assertEquals("Anemia", list.getItemAtPosition(1).toString());
        // Clicking the row reopens the topic, so its new WebView is finished loading before the
        // star menu is read again.
        list.performItemClick(null, 1, 1);
        TopicTestSupport.idle();
        TopicTestSupport.finishLoad(TopicTestSupport.webView(activity));

        menu = TopicTestSupport.starMenu(activity);
        // The label now reads remove, so the same action clears the favourite.
        assertEquals("Remove From Favorites", TopicTestSupport.label(menu, R.id.action_bookmark));
        TopicTestSupport.choose(menu, R.id.action_bookmark);
        assertFalse(AppUtils.checkIfTopicIsFavorite("Anemia"));
    }
}
