/*
 * Draws each InAppSubscription as a card labelled one-time or subscription with its price, and
 * keeps a single selected position. A tap moves the selection, redraws only the old and the new
 * card, then tells the subclass through onPurchaseOptionSelected.
 */
package com.telbeza.lonestar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.inapp.PurchaseType;
import com.telbeza.lonestar.repository.models.InAppSubscription;

import java.util.ArrayList;

/**
 * The purchase options as cards, each with its kind and its price; one card is selected at a
 * time. The list is shared with the screen, which fills in the prices the store reports and
 * notifies the changed cards.
 */
public abstract class PurchaseOptionsCardAdapter extends RecyclerView.Adapter<PurchaseOptionsCardAdapter.CardViewHolder> {

    private final ArrayList<InAppSubscription> mOptions;
    /**
     * Index in mOptions of the card drawn as selected. The item view's selected state carries it
     * to the layout.
     */
    private int mSelectedPosition;

    public PurchaseOptionsCardAdapter(ArrayList<InAppSubscription> options, int selectedPosition) {
        mOptions = options;
        mSelectedPosition = selectedPosition;
    }

    /**
     * Called when the user selects the card at position.
     */
    public abstract void onPurchaseOptionSelected(int position);

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_option_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        InAppSubscription option = mOptions.get(position);
        // Only a type equal to the value of PurchaseType.INAPP counts as one-time, and any other
        // type, null included, is labelled a subscription.
        boolean oneTime = PurchaseType.INAPP.getValue().equals(option.getType());
        holder.type.setText(oneTime ? R.string.label_option_one_time : R.string.label_option_subscription);
        holder.price.setText(option.getPrice());
        holder.itemView.setSelected(position == mSelectedPosition);
        holder.itemView.setOnClickListener(view -> {
            // The holder's position is read when the tap happens, because the position given at
            // bind time can be out of date after inserts or removals. NO_POSITION means the card
            // is not in the adapter now, and the tap is ignored.
            int selected = holder.getAdapterPosition();
            if (selected == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = mSelectedPosition;
            mSelectedPosition = selected;
            // The old card and the new card are both redrawn so exactly one shows as selected.
            // Tapping the card that is already selected redraws it twice and still reports it.
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            onPurchaseOptionSelected(selected);
        });
    }

    @Override
    public int getItemCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView price;

        CardViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.txt_option_type);
            price = itemView.findViewById(R.id.txt_option_price);
        }
    }
}
