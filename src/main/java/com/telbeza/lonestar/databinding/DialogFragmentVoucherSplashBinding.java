/*
 * Turns the dialog_fragment_voucher_splash view into a binding that holds its FrameLayout root and
 * the one ImageView with an id. Both inflate overloads end in bind, which either finds that image
 * or throws naming it, so a binding never holds a null image.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for dialog_fragment_voucher_splash, the voucher sponsor splash.
 */
public final class DialogFragmentVoucherSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The only child that is looked up; bind fails if it is absent.
   */
  @NonNull
  public final ImageView voucherSplash;

  private DialogFragmentVoucherSplashBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView voucherSplash) {
    this.rootView = rootView;
    this.voucherSplash = voucherSplash;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentVoucherSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentVoucherSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so inflate returns the new root, then attaches by hand. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_fragment_voucher_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentVoucherSplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // With a single lookup, the labelled block keeps the same break-and-report shape, and id can
    // only be R.id.voucher_splash when the break is taken.
    missingId: {
      id = R.id.voucher_splash;
      ImageView voucherSplash = ViewBindings.findChildViewById(rootView, id);
      if (voucherSplash == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException for any other root type.
      return new DialogFragmentVoucherSplashBinding((FrameLayout) rootView, voucherSplash);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
