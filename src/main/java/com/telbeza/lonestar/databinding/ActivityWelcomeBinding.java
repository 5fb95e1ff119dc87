/*
 * Inflates or adopts the activity_welcome view and resolves its five id-bearing children into
 * final public fields, so callers reach the buttons, the skip text and the progress bar without
 * their own lookups. inflate always ends in bind. bind checks each child in a fixed order, and it
 * either builds the binding from all of them or throws for the first one missing.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for activity_welcome, the welcome screen.
 */
public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRestorePurchase;

  @NonNull
  public final Button btnSignIn;

  /**
   * Declared as a TextView, not a Button, and bind looks it up with that type.
   */
  @NonNull
  public final TextView btnSkip;

  @NonNull
  public final Button btnSubscription;

  @NonNull
  public final ProgressBar loading;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivityWelcomeBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnRestorePurchase, @NonNull Button btnSignIn, @NonNull TextView btnSkip,
      @NonNull Button btnSubscription, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.btnRestorePurchase = btnRestorePurchase;
    this.btnSignIn = btnSignIn;
    this.btnSkip = btnSkip;
    this.btnSubscription = btnSubscription;
    this.loading = loading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so inflate returns the new root, then attaches by hand. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Each step sets id before the lookup, so when a break happens, id still holds the id of the
    // view that was not found. For example, if btn_sign_in is missing, the block exits after the
    // second lookup with id set to R.id.btn_sign_in.
    missingId: {
      id = R.id.btn_restore_purchase;
      Button btnRestorePurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnRestorePurchase == null) {
        break missingId;
      }

      id = R.id.btn_sign_in;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btn_subscription;
      Button btnSubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscription == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ActivityWelcomeBinding((RelativeLayout) rootView, btnRestorePurchase, btnSignIn,
          btnSkip, btnSubscription, loading);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
