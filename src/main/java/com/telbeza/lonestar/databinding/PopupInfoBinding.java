/*
 * Inflates popup_info with no parent, or binds an existing view, and resolves a title image and
 * three text views under the LinearLayout root. bind checks them in the order image, version,
 * author, title. It builds the binding only when all four exist; otherwise it throws for the first
 * missing one.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for popup_info, the home screen's product info popup.
 */
public final class PopupInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgTitle;

  @NonNull
  public final TextView txtAppVersion;

  @NonNull
  public final TextView txtAuthor;

  @NonNull
  public final TextView txtTitle;

  private PopupInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgTitle,
      @NonNull TextView txtAppVersion, @NonNull TextView txtAuthor, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgTitle = imgTitle;
    this.txtAppVersion = txtAppVersion;
    this.txtAuthor = txtAuthor;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from a container.
    return bind(inflater.inflate(R.layout.popup_info, null, false));
  }

  @NonNull
  public static PopupInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Checked first, so a missing image is the one reported even if texts are also missing.
      id = R.id.img_title;
      ImageView imgTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.txt_app_version;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      id = R.id.txt_author;
      TextView txtAuthor = ViewBindings.findChildViewById(rootView, id);
      if (txtAuthor == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means all four views were found.
      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new PopupInfoBinding((LinearLayout) rootView, imgTitle, txtAppVersion, txtAuthor,
          txtTitle);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
