/*
 * Binds an already inflated footer_search_toolbar view. bind resolves the forward button, the
 * search FloatingActionButton and the close button in that order and stores them with the
 * RelativeLayout root. There is no inflate, so callers must pass a view built elsewhere, and a
 * missing child makes bind throw naming the first absent id.
 */
package com.telbeza.lonestar.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telbeza.lonestar.R;

/**
 * Binding for footer_search_toolbar, the home screen's bottom bar (include home_bottombar).
 */
public final class FooterSearchToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton navigationForward;

  /**
   * A material FloatingActionButton, not a plain ImageButton like its two neighbours.
   */
  @NonNull
  public final FloatingActionButton search;

  @NonNull
  public final ImageButton toolbarBtnClose;

  private FooterSearchToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton navigationForward, @NonNull FloatingActionButton search,
      @NonNull ImageButton toolbarBtnClose) {
    this.rootView = rootView;
    this.navigationForward = navigationForward;
    this.search = search;
    this.toolbarBtnClose = toolbarBtnClose;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterSearchToolbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.navigation_forward;
      ImageButton navigationForward = ViewBindings.findChildViewById(rootView, id);
      if (navigationForward == null) {
        break missingId;
      }

      // Reached only if navigation_forward was found; a later break leaves id at the id of that
      // later view.
      id = R.id.search;
      FloatingActionButton search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.toolbar_btn_close;
      ImageButton toolbarBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBtnClose == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new FooterSearchToolbarBinding((RelativeLayout) rootView, navigationForward, search,
          toolbarBtnClose);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
