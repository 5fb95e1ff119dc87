/*
 * Binds a list of feature strings to one text row each. A null list becomes an empty one, so
 * getItemCount never has to check for null.
 */
package com.telbeza.lonestar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the features a purchase gives, one line each, on the purchase options screen.
 */
public class PurchaseOptionsFeatureAdapter extends RecyclerView.Adapter<PurchaseOptionsFeatureAdapter.FeatureViewHolder> {

    private final List<String> mFeatures;

    public PurchaseOptionsFeatureAdapter(List<String> features) {
        // The given list is kept, not copied, so its owner must notify this adapter for later
        // changes to show.
        mFeatures = features == null ? new ArrayList<>() : features;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_option_feature, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        holder.feature.setText(mFeatures.get(position));
    }

    @Override
    public int getItemCount() {
        return mFeatures.size();
    }

    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        final TextView feature;

        FeatureViewHolder(View itemView) {
            super(itemView);
            feature = itemView.findViewById(R.id.txt_feature);
        }
    }
}
