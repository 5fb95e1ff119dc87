/*
 * Shows one catalog product that arrives as the "catalog_sorted_product" parcelable. The poster is
 * loaded from local catalog storage with Picasso, falling back to a bundled drawable when the file
 * is missing. Name and price are set, and an HTML description is built from the optional metadata
 * fields. The screen logs an analytics event, and the download button opens the product's store
 * URL. onCreate must fill mProduct before initViews reads it.
 */
package com.telbeza.lonestar.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.databinding.ActivityProductDetailBinding;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.SkyscapeAccountUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity {

    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    private Product mProduct;
    private Context mContext;
    private AnalyticsManager mAnalyticsManager;
    private ActivityProductDetailBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProductDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(binding.getRoot());
        ViewCompat.requestApplyInsets(binding.getRoot());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = getApplicationContext();
        mAnalyticsManager = AnalyticsManager.getInstance();
        // Must run before initViews. Every read of mProduct there would fail if the product were
        // not loaded yet.
        setProductInfoFromCatalog();
        initViews();
        setButtonActions();
    }

    private void setProductInfoFromCatalog() {
        mProduct = getIntent().getParcelableExtra("catalog_sorted_product");
    }

    private void initViews() {
        // The image directory is the catalog store path joined with the
        // CATALOG_IMAGE_ZIP_MANIFEST_FILE name. For a store path S and image "a.png", the poster
        // is looked up at S/<that name>/a.png.
        File catalogImagesDir = new File(TitleSchemaHelper.getCatalogStorePath(this)
                + File.separator + TitleSchemaHelper.CATALOG_IMAGE_ZIP_MANIFEST_FILE);
        String imageName = mProduct.getImagePath();

        File posterImage = new File(catalogImagesDir + File.separator + imageName);

        // Picasso loads the file only when it exists. Otherwise the bundled dummy drawable is
        // shown, so the view always has an image.
        if (posterImage.exists()) {
            Picasso.get().load(posterImage).into(binding.imageProduct);
        } else {
            binding.imageProduct.setImageResource(R.drawable.dummy);
        }

        binding.txtProductName.setText(mProduct.getProductName());
        binding.txtProductPrice.setText(mProduct.getPrice());

        // The body tag opened here stays open while the optional lines are appended. It is closed
        // after the full description.
        String descriptionHtml = "<html><head><style>" +
                "body { text-align: justify; font-size: 16; font-family:Avenir Next; color:" +
                " GRAY;} </style></head><body>Download the FREE app and view selected topics.<br/><br/>" +
                "ABOUT: " + mProduct.getProductName() +
                " <br/> " +
                mProduct.getShortDescription() +
                " <br/>";

        // Showing print edition based on info if available
        String printEditionBasedOn = mProduct.getPrintEditionBasedOn();

        // Each optional field is appended only when it is non-null, non-empty and not the literal
        // text "null". For example, an author of "null" adds no "Author:" line.
        if (printEditionBasedOn != null && !printEditionBasedOn.equals("") && !printEditionBasedOn.equals("null")) {
            descriptionHtml += "<br/>" + "Based on: " + printEditionBasedOn;
        }

        // Showing author info if available
        String authorInfo = mProduct.getAuthor();

        if (authorInfo != null && !authorInfo.equals("") && !authorInfo.equals("null")) {
            descriptionHtml += "<br/>" + "Author: " + authorInfo;
        }

        // Showing editor info if available
        String editorInfo = mProduct.getEditor();

        if (editorInfo != null && !editorInfo.equals("") && !editorInfo.equals("null")) {
            descriptionHtml += "<br/>" + "Editor: " + editorInfo;
        }

        // Showing publisher info if available
        String publisherInfo = mProduct.getPublisherName();

        if (publisherInfo != null && !publisherInfo.equals("") && !publisherInfo.equals("null")) {
            descriptionHtml += "<br/>" + "Publisher: " + publisherInfo;
        }

        // Showing isbn13 if available
        String isbn13No = mProduct.getISBN13();

        if (isbn13No != null && !isbn13No.equals("") && !isbn13No.equals("null")) {
            // The ISBN line ends with an extra break, so the full description section starts after
            // a blank line.
            descriptionHtml += "<br/>" + "ISBN13: " + isbn13No + "<br/>";
        }

        descriptionHtml += "<br/>FULL DESCRIPTION:<br/>" + mProduct.getFullDescription() + "</body></html>";
        // The base URL and history URL are null. The HTML is passed as text/html in UTF-8.
        binding.descriptionView.loadDataWithBaseURL(null, descriptionHtml, "text/html", "UTF-8", null);
        binding.descriptionView.setBackgroundColor(ContextCompat.getColor(this, (R.color.product_detail_description_bg)));

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("TopicName", mProduct.getProductName());
        eventParams.put("productKey", mProduct.getProductKey());
        // The event records the product name and key for each detail screen opened.
        mAnalyticsManager.logFirebaseEvent("Accessed_Product_Details", eventParams);
    }

    private void setButtonActions() {
        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonClose) {
                finish();
            }
        });

        binding.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the product's store URL to the helper that opens the store; this screen
                // stays open behind it.
                SkyscapeAccountUtils.redirectToSkyscapeAppOnStore(ProductDetailActivity.this, mProduct.getPlayStoreURL());
            }
        });
    }
}
