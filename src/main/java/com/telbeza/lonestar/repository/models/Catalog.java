/*
 * Holds the product array exactly as Gson filled it, and the getter hands out that same array, so
 * a change made through it is seen by every other holder.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * The store catalog of the publisher's other titles, read by Gson from catalog/catalog.json.
 */
public class Catalog {
    @SerializedName("products")
    private Product[] mProducts;

    /**
     * The products in file order, or null when the file lists none.
     */
    public Product[] getProducts() {
        return mProducts;
    }
}
