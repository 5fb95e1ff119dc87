/*
 * Inflates popup_index with no parent, or binds an existing view, and exposes the list and the
 * title text under its LinearLayout root. bind checks the list first and the text second, and
 * throws naming whichever is missing first.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for popup_index, a titled list popup.
 */
public final class PopupIndexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listIndexEntry;

  @NonNull
  public final TextView txtIndexEntry;

  private PopupIndexBinding(@NonNull LinearLayout rootView, @NonNull ListView listIndexEntry,
      @NonNull TextView txtIndexEntry) {
    this.rootView = rootView;
    this.listIndexEntry = listIndexEntry;
    this.txtIndexEntry = txtIndexEntry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupIndexBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null as parent leaves the root unattached and without container layout params; there
    // is no overload that takes a parent.
    return bind(inflater.inflate(R.layout.popup_index, null, false));
  }

  @NonNull
  public static PopupIndexBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Lookup order fixes which id is reported: if both views are absent, the message names
      // list_index_entry.
      id = R.id.list_index_entry;
      ListView listIndexEntry = ViewBindings.findChildViewById(rootView, id);
      if (listIndexEntry == null) {
        break missingId;
      }

      id = R.id.txt_index_entry;
      TextView txtIndexEntry = ViewBindings.findChildViewById(rootView, id);
      if (txtIndexEntry == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new PopupIndexBinding((LinearLayout) rootView, listIndexEntry, txtIndexEntry);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
