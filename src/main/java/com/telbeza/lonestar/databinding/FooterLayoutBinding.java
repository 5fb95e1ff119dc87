/*
 * Wraps an existing footer_layout root as a LinearLayout binding; bind only casts and keeps the
 * view, with no inflate method and no child lookups.
 */
package com.telbeza.lonestar.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for footer_layout, included in fragment_home_screen. No view of it is looked up.
 */
public final class FooterLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterLayoutBinding bind(@NonNull View rootView) {
    // A view of another type throws ClassCastException; nothing else is checked.
    return new FooterLayoutBinding((LinearLayout) rootView);
  }
}
