/*
 * Walks the purchase screen with its carousel shown. It checks the price line and its tooltip, the
 * carousel search, and opening a product from the carousel into its detail screen and on to the
 * store page. Nothing is bought: the test relies only on the fixture's sample title, catalog and
 * server.
 */
package com.telbeza.lonestar.inapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.ProductDetailActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
    private PurchaseFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PurchaseFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void showsPriceAndTipThenSearchesCarouselAndOpensProduct() {
        // Setting the extra to true brings up the carousel and the filter button that the test
        // uses below.
        Intent start = new Intent(fixture.context, PurchaseActivity.class).putExtra("show_carousel", true);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, start).setup().get();
        // Idling lets the price and carousel data posted during startup reach the views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The price as billing reports it, and its tip.
        TextView price = activity.findViewById(R.id.txt_purchase_restore_msg_two);
        assertEquals("Purchase complete access for $49.99", price.getText().toString());
        ((Spanned) price.getText()).getSpans(0, price.length(), ClickableSpan.class)[0].onClick(price);
        assertEquals(activity.getString(R.string.tooltip_purchase_access), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.label_purchase_options_btn),
                ((TextView) activity.findViewById(R.id.btn_purchase_now)).getText().toString());

        // The carousel, searched.
        RecyclerView carousel = activity.findViewById(R.id.carousel_recycler_view);
        // Two catalog products before filtering. The query below narrows them to one.
        assertEquals(2, carousel.getAdapter().getItemCount());
        // The filter button reveals the search view, which is checked as visible next.
        activity.findViewById(R.id.btn_filter).performClick();
        SearchView search = activity.findViewById(R.id.carousel_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Passing false sets the text without submitting it, so the filter has to act on text
        // changes. Idling lets the filter apply.
        search.setQuery("drug", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, carousel.getAdapter().getItemCount());

        // Opening the product found.
        PurchaseFixture.layOut(carousel);
        carousel.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, opened).setup().get();
        assertEquals("Sample Drug Guide", ((TextView) detail.findViewById(R.id.txt_product_name)).getText().toString());
        // The detail screen shows the product's own price, which differs from the access price
        // shown on the purchase screen.
        assertEquals("$29.99", ((TextView) detail.findViewById(R.id.txt_product_price)).getText().toString());
        // The download button opens the product's store page, which is checked by its address.
        detail.findViewById(R.id.btn_download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.telbeza.drugguide",
                shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
