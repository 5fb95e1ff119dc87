/*
 * Inflates or adopts the fragment_hierarchical_list view and resolves six children: two image
 * buttons, a search field, the entry list, an empty-state text and an index-name text. inflate
 * hands its result to bind, which looks the children up in a fixed order. bind builds the binding
 * only when every child is present; otherwise it throws naming the first missing id. The single
 * inflate takes a parent, so layout params come from that container even when the root is not
 * attached.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for fragment_hierarchical_list, the view of HierarchicalListFragment.
 */
public final class FragmentHierarchicalListBinding implements ViewBinding {
  /**
   * Returned by getRoot; all six view fields sit under this LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCloseList;

  @NonNull
  public final ImageButton btnListUp;

  @NonNull
  public final EditText editSearch;

  @NonNull
  public final ListView listEntries;

  /**
   * Required by bind like every other field, whatever its visibility at run time.
   */
  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtIndexName;

  /**
   * Private, so bind is the only path to an instance, and no view field is null after
   * construction.
   */
  private FragmentHierarchicalListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCloseList, @NonNull ImageButton btnListUp,
      @NonNull EditText editSearch, @NonNull ListView listEntries, @NonNull TextView txtEmpty,
      @NonNull TextView txtIndexName) {
    this.rootView = rootView;
    this.btnCloseList = btnCloseList;
    this.btnListUp = btnListUp;
    this.editSearch = editSearch;
    this.listEntries = listEntries;
    this.txtEmpty = txtEmpty;
    this.txtIndexName = txtIndexName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHierarchicalListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so inflate returns the new root, then attaches by hand. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_hierarchical_list, parent, false);
    // When attaching, addView runs before bind, so a bind failure leaves the new root already
    // inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHierarchicalListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btn_close_list;
      ImageButton btnCloseList = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseList == null) {
        break missingId;
      }

      id = R.id.btn_list_up;
      ImageButton btnListUp = ViewBindings.findChildViewById(rootView, id);
      if (btnListUp == null) {
        break missingId;
      }

      id = R.id.edit_search;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      // The ListView type is fixed here; a view of another type under this id makes the generic
      // assignment throw ClassCastException.
      id = R.id.list_entries;
      ListView listEntries = ViewBindings.findChildViewById(rootView, id);
      if (listEntries == null) {
        break missingId;
      }

      id = R.id.txt_empty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      id = R.id.txt_index_name;
      TextView txtIndexName = ViewBindings.findChildViewById(rootView, id);
      if (txtIndexName == null) {
        break missingId;
      }

      return new FragmentHierarchicalListBinding((LinearLayout) rootView, btnCloseList, btnListUp,
          editSearch, listEntries, txtEmpty, txtIndexName);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
