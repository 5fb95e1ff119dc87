/*
 * Binds an already inflated header_skyscape_toolbar view, keeping its RelativeLayout root and the
 * two ImageButtons galaxy and imgCart. bind looks them up in that order and throws naming the
 * first one absent; there is no inflate method.
 */
package com.telbeza.lonestar.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for header_skyscape_toolbar, the home screen's header (include home_toolbar).
 */
public final class HeaderSkyscapeToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton galaxy;

  @NonNull
  public final ImageButton imgCart;

  /**
   * Private, so only bind creates an instance, with both buttons found.
   */
  private HeaderSkyscapeToolbarBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton galaxy,
      @NonNull ImageButton imgCart) {
    this.rootView = rootView;
    this.galaxy = galaxy;
    this.imgCart = imgCart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderSkyscapeToolbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.galaxy;
      ImageButton galaxy = ViewBindings.findChildViewById(rootView, id);
      if (galaxy == null) {
        break missingId;
      }

      // Checked only after galaxy was found, so if both are absent the error names galaxy.
      id = R.id.img_cart;
      ImageButton imgCart = ViewBindings.findChildViewById(rootView, id);
      if (imgCart == null) {
        break missingId;
      }

      // Casting to RelativeLayout throws ClassCastException for another root type.
      return new HeaderSkyscapeToolbarBinding((RelativeLayout) rootView, galaxy, imgCart);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
