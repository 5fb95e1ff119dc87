/*
 * Covers content tied to a purchase. The first test stores a receipt, a product id and an edition
 * for the anonymous customer, and installs the sample's files as the purchased lonestar.ed2
 * folder. It then expects the home screen to read that folder, with no sample folder created, and
 * the logo to open that folder's table of contents. The second test opens the sample's first
 * index, goes down into Hematology and picks a locked entry. It expects a popup offering the
 * purchase screen instead of a topic.
 */
package com.telbeza.lonestar.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PurchasedContentTest {

    @Test
    public void aPurchaserReadsTheirOwnFolderAndTheSampleIsNotUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The receipt goes under the anonymous customer's Receipts folder and carries the same
        // product id stored in the preferences below.
        File receipts = new File(context.getFilesDir(), "anonymous/Receipts");
        receipts.mkdirs();
        Files.write(new File(receipts, "receipt.json").toPath(), "{\"productId\":\"lonestar.ed2\"}".getBytes(StandardCharsets.UTF_8));
        PrefUtils.setPurchasedProductId("lonestar.ed2"); // as the purchase stored it
        PrefUtils.setPurchasedEdition("ed2");
        // Installs the files with isPurchase true and the folder name lonestar.ed2, so they land
        // in the purchase store path, not the sample's.
        File edition = SampleTitle.install(context, "anonymous", true, "lonestar.ed2");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView indices = home.findViewById(R.id.indices_list);
        SampleTitle.await(() -> indices.getChildCount() == 2);
        // No sample folder is created while the purchased edition is present.
        assertFalse(new File(context.getFilesDir(), "sample").exists());

        home.findViewById(R.id.img_title_logo).performClick();
        HierarchicalList toc = shadowOf(home).getNextStartedActivity().getParcelableExtra("HIERARCHICAL_LIST");
        // The table of contents path must point inside the purchased edition folder.
        assertEquals(new File(edition, "meta/toc.json").getPath(), toc.getFilePath());
    }

    @Test
    public void aLockedEntryOffersThePurchaseScreenInsteadOfItsTopic() throws Exception {
        SampleTitle.install(RuntimeEnvironment.getApplication());
        // connect loads the title and returns the API. The first hierarchical list of the sample,
        // for a non-purchaser, becomes the intent's extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitScreenActivity.class).putExtra("HIERARCHICAL_LIST",
                SampleTitle.connect(RuntimeEnvironment.getApplication()).getHierarchicalList("anonymous", SampleTitle.SAMPLE, false).get(0));
        SplitScreenActivity split = Robolectric.buildActivity(SplitScreenActivity.class, intent).setup().get();
        ListView entries = split.findViewById(R.id.list_entries);
        SampleTitle.await(() -> entries.getCount() == 3);
        // Picking Hematology opens its child entries in the same list view. The index 2 used next
        // refers to that child list.
        entries.performItemClick(null, 0, 0); // Hematology
        shadowOf(Looper.getMainLooper()).idle();
        entries.performItemClick(null, 2, 0); // Sickle Cell Disease, locked
        shadowOf(Looper.getMainLooper()).idle();

        // The list fragment is still shown, so the locked entry did not open a topic.
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof HierarchicalListFragment);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_locked_purchase).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(split).getNextStartedActivity().getComponent().getClassName());
    }
}
