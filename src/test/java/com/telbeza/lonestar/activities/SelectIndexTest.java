/*
 * Installs the sample title and builds a split screen from the first hierarchical list entry.
 * Tapping the index name starts `SelectIndexActivity` for a result. Picking a row finishes that
 * screen with result code 5 and the row's name in the "selected_index" extra. `SplitScreenTest`
 * feeds a result of this shape back into the split screen.
 */
package com.telbeza.lonestar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.home.SampleTitle;
import com.telbeza.lonestar.repository.SkyscapeTitleAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectIndexTest {

    @Test
    public void theIndexPickedFromTheListReturnsItsDisplayName() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        SkyscapeTitleAPI api = SampleTitle.connect(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitScreenActivity.class)
                .putExtra("HIERARCHICAL_LIST", api.getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).get(0));
        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        // Lets work the split screen posted during setup finish before the index name is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        split.findViewById(R.id.txt_index_name).performClick();
        Intent pick = shadowOf(split).getNextStartedActivityForResult().intent;
        assertEquals(SelectIndexActivity.class.getName(), pick.getComponent().getClassName());

        SelectIndexActivity select = Robolectric.buildActivity(SelectIndexActivity.class, pick).setup().get();
        RecyclerView indices = select.findViewById(R.id.index_list_recycler_view);
        // The test relies on row 1 of the laid-out list being the "Main Index" entry; row 0 holds
        // something else.
        assertEquals("Main Index", ((TextView) indices.getChildAt(1).findViewById(R.id.txt_index_name)).getText().toString());
        indices.getChildAt(1).performClick();

        assertTrue(select.isFinishing());
        // Result code 5 is the code the split screen test passes as both request and result code
        // to `onActivityResult`.
        assertEquals(5, shadowOf(select).getResultCode());
        assertEquals("Main Index", shadowOf(select).getResultIntent().getStringExtra("selected_index"));
    }
}
