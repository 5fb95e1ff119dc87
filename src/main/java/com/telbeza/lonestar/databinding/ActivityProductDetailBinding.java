/*
 * Finds the product detail screen's six views by id and holds them beside the LinearLayout root,
 * so callers reach them through fields. inflate builds the layout detached, attaches it to parent
 * only when asked, and then calls bind. bind either fills every field or throws before returning.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for activity_product_detail, the details of one catalog product.
 */
public final class ActivityProductDetailBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so binding a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final Button btnDownload;

  /**
   * Typed as WebView, so the view with id description_view must be a WebView or a subclass.
   */
  @NonNull
  public final WebView descriptionView;

  @NonNull
  public final ImageView imageProduct;

  @NonNull
  public final TextView txtProductName;

  @NonNull
  public final TextView txtProductPrice;

  private ActivityProductDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
      @NonNull Button btnDownload, @NonNull WebView descriptionView,
      @NonNull ImageView imageProduct, @NonNull TextView txtProductName,
      @NonNull TextView txtProductPrice) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDownload = btnDownload;
    this.descriptionView = descriptionView;
    this.imageProduct = imageProduct;
    this.txtProductName = txtProductName;
    this.txtProductPrice = txtProductPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the layout root itself rather than
    // parent; the addView below then does the attaching.
    View root = inflater.inflate(R.layout.activity_product_detail, parent, false);
    // parent must not be null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first required view that is absent throws, naming its ID.
   */
  @NonNull
  public static ActivityProductDetailBinding bind(@NonNull View rootView) {
    int id;
    // This is a labelled block: break leaves it with id holding the missing view's id, and the
    // block can only end at the return, so the code after it runs only on a break.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.description_view;
      WebView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.image_product;
      ImageView imageProduct = ViewBindings.findChildViewById(rootView, id);
      if (imageProduct == null) {
        break missingId;
      }

      id = R.id.txt_product_name;
      TextView txtProductName = ViewBindings.findChildViewById(rootView, id);
      if (txtProductName == null) {
        break missingId;
      }

      id = R.id.txt_product_price;
      TextView txtProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtProductPrice == null) {
        break missingId;
      }

      return new ActivityProductDetailBinding((LinearLayout) rootView, btnClose, btnDownload,
          descriptionView, imageProduct, txtProductName, txtProductPrice);
    }
    // getResourceName turns the id into "package:id/name"; for example, an absent download button
    // gives a message ending in ":id/btn_download".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
