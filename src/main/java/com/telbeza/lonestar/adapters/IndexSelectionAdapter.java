/*
 * Shows a list of HierarchicalList entries by display name and routes a tap one of two ways, set
 * by the constructor that built the adapter. The first constructor stores a click listener and
 * leaves the activity unset. The second stores a SelectIndexActivity and leaves the listener
 * unset, so the tap handler checks for the listener first.
 */
package com.telbeza.lonestar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import java.util.ArrayList;

/**
 * Lists a title's indices by display name. A tap goes to the click listener (home screen), or
 * returns the index's display name through SelectIndexActivity.openSelectedIndex.
 */
public class IndexSelectionAdapter extends RecyclerView.Adapter<IndexSelectionAdapter.IndexViewHolder> {

    public interface onItemClickListener {
        void onItemClick(HierarchicalList hierarchicalList);
    }

    private final Context mContext;
    private final ArrayList<HierarchicalList> mHierarchicalLists;
    private onItemClickListener mItemClickListener;
    private SelectIndexActivity mSelectIndexActivity;

    public IndexSelectionAdapter(Context context, ArrayList<HierarchicalList> hierarchicalLists, onItemClickListener itemClickListener) {
        mContext = context;
        // The list is kept by reference, so changes the caller makes show only after it notifies
        // this adapter.
        mHierarchicalLists = hierarchicalLists;
        mItemClickListener = itemClickListener;
    }

    public IndexSelectionAdapter(Context context, SelectIndexActivity selectIndexActivity, ArrayList<HierarchicalList> hierarchicalLists) {
        mContext = context;
        mHierarchicalLists = hierarchicalLists;
        mSelectIndexActivity = selectIndexActivity;
    }

    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_index, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IndexViewHolder holder, int position) {
        HierarchicalList hierarchicalList = mHierarchicalLists.get(position);
        holder.mIndexName.setText(hierarchicalList.getDisplayName());
        // The entry is captured on each bind, so a recycled row always reports the entry it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(hierarchicalList);
            } else {
                // This path passes only the display name, not the whole entry.
                mSelectIndexActivity.openSelectedIndex(hierarchicalList.getDisplayName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mHierarchicalLists == null ? 0 : mHierarchicalLists.size();
    }

    static class IndexViewHolder extends RecyclerView.ViewHolder {
        final TextView mIndexName;

        IndexViewHolder(View itemView) {
            super(itemView);
            mIndexName = itemView.findViewById(R.id.txt_index_name);
        }
    }
}
