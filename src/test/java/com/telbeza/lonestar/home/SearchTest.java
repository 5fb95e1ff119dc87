/*
 * Checks search from the home screen. The search button must start SplitScreenActivity with the
 * main index, Main Index.json, and the SHOW_SEARCH flag. The built activity lists seven entries,
 * and typing in the search field narrows them to the two whose names match.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void theSearchButtonOpensTheMainIndexInSearchModeAndFiltersItsTopics() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("Main Index.json", ((HierarchicalList) intent.getParcelableExtra("HIERARCHICAL_LIST")).getFileName());
        // The default false means the test fails if the extra is absent.
        assertTrue(intent.getBooleanExtra("SHOW_SEARCH", false));

        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        ListView entries = split.findViewById(R.id.list_entries);
        // The full main index has seven entries, loaded before the search text is set.
        SampleTitle.await(() -> entries.getCount() == 7);
        ((EditText) split.findViewById(R.id.edit_search)).setText("iron");
        // Typing "iron" keeps "Iron Deficiency Anemia" and "Iron therapy", so matching ignores
        // case and keeps the index order.
        SampleTitle.await(() -> entries.getCount() == 2);
        assertEquals("Iron Deficiency Anemia", ((Item) entries.getItemAtPosition(0)).Name);
        assertEquals("Iron therapy", ((Item) entries.getItemAtPosition(1)).Name);
    }
}
