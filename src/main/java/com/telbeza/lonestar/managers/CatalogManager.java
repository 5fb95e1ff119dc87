/*
 * A stateless singleton that sorts the catalog held in the static BaseActivity.catalog each time
 * it is asked.
 */
package com.telbeza.lonestar.managers;

import android.content.Context;

import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.repository.models.Product;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Hands out the products of the store catalog that the title service loaded into
 * BaseActivity.catalog, for the purchase screen's carousel.
 */
public class CatalogManager {

    private static CatalogManager sInstance;

    private CatalogManager() {
    }

    public static synchronized CatalogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CatalogManager();
        }
        return sInstance;
    }

    /**
     * The catalog's products sorted by name, ignoring case, or null when no catalog with products
     * is loaded.
     */
    public Product[] getSortedCatalogProducts() {
        if (BaseActivity.catalog == null || BaseActivity.catalog.getProducts() == null) {
            return null;
        }
        // Sorting a clone leaves the loaded catalog's array in its own order.
        Product[] products = BaseActivity.catalog.getProducts().clone();
        // A null product name sorts as an empty string, so such products come first. Names that
        // are equal ignoring case keep their order, since Arrays.sort on objects is stable.
        Arrays.sort(products, Comparator.comparing(
                (Product product) -> product.getProductName() == null ? "" : product.getProductName(),
                String.CASE_INSENSITIVE_ORDER));
        return products;
    }
}
