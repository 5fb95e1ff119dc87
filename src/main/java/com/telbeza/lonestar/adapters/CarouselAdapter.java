/*
 * Binds an array of Product objects to carousel cards, loads each poster from local catalog
 * storage with Picasso and opens ProductDetailActivity with the product on a tap. setProducts
 * replaces the array and redraws everything. The Filter builds a matching array on a worker
 * thread, and publishResults swaps it in as the new mProducts, which getItemCount and later
 * filters then read.
 */
package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.ProductDetailActivity;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The catalog carousel of the purchase screen: each product's poster and name; a tap opens the
 * product's details. The filter keeps the products whose name contains the query, searching the
 * products last set.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.ProductViewHolder> implements Filterable {

    private final Context mContext;
    /**
     * Never null, because both the constructor and setProducts turn a null array into an empty
     * one.
     */
    private Product[] mProducts;

    public CarouselAdapter(Context context, Product[] products) {
        mContext = context;
        mProducts = products == null ? new Product[0] : products;
    }

    public void setProducts(Product[] products) {
        mProducts = products == null ? new Product[0] : products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = mProducts[position];
        holder.name.setText(product.getProductName());
        // Posters lie under the catalog store path in Lonestar_catalog_images, as on the details
        // screen; a missing one shows the placeholder.
        File poster = new File(TitleSchemaHelper.getCatalogStorePath(mContext) + File.separator
                + TitleSchemaHelper.CATALOG_IMAGE_ZIP_MANIFEST_FILE + File.separator + product.getImagePath());
        // A product without an image path gets the placeholder without any check on the file.
        if (product.getImagePath() != null && poster.exists()) {
            // Picasso loads the file off the main thread into the recycled ImageView and replaces
            // whatever that holder showed before.
            Picasso.get().load(poster).into(holder.poster);
        } else {
            holder.poster.setImageResource(R.drawable.dummy);
        }
        // The listener captures this position's product and each rebind replaces it, so a tap
        // always opens the product currently shown.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            // The product is put in as an extra, so Product must be a type that putExtra accepts,
            // such as Parcelable or Serializable.
            intent.putExtra("catalog_sorted_product", product);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mProducts.length;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query keeps every product. Otherwise both sides are lowercased
                // in the default locale, so "card" matches a name such as "Cardiology".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<Product> matches = new ArrayList<>();
                for (Product product : mProducts) {
                    String name = product.getProductName();
                    // A product whose name is null never matches a non-empty query.
                    if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))) {
                        matches.add(product);
                    }
                }
                FilterResults results = new FilterResults();
                // The results form a new array, so the array being looped over is not changed
                // while the filter runs.
                results.values = matches.toArray(new Product[0]);
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The filtered array becomes mProducts, so the next query
                // searches this narrower set.
                mProducts = (Product[]) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView name;

        ProductViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.img_carousel_product);
            name = itemView.findViewById(R.id.txt_carousel_product_name);
        }
    }
}
