/*
 * Finds the index list and the included toolbar under the given root, and wraps the toolbar in its
 * own TopicToolbarBinding so its views are reached as fields of toolbar. There is no variant of
 * inflate that takes a parent; it always inflates detached and then binds.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for activity_select_index. Its toolbar is the included topic_toolbar.
 */
public final class ActivitySelectIndexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView indexListRecyclerView;

  /**
   * This is a nested binding rather than a View, built by TopicToolbarBinding.bind from the view
   * found under id toolbar.
   */
  @NonNull
  public final TopicToolbarBinding toolbar;

  private ActivitySelectIndexBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView indexListRecyclerView, @NonNull TopicToolbarBinding toolbar) {
    this.rootView = rootView;
    this.indexListRecyclerView = indexListRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectIndexBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes get no LayoutParams, and the caller must
    // attach the root itself.
    return bind(inflater.inflate(R.layout.activity_select_index, null, false));
  }

  @NonNull
  public static ActivitySelectIndexBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.index_list_recycler_view;
      RecyclerView indexListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (indexListRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The found view is bound as the root of the include, so the include must keep the id
      // toolbar for this lookup to succeed.
      TopicToolbarBinding binding_toolbar = TopicToolbarBinding.bind(toolbar);

      // The cast assumes the layout root is a LinearLayout.
      return new ActivitySelectIndexBinding((LinearLayout) rootView, indexListRecyclerView,
          binding_toolbar);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
