/*
 * Turns the about screen's layout into an object with typed fields, so callers reach its views
 * without repeated lookups. inflate builds the view tree from R.layout.activity_about and passes
 * its root to bind. bind finds each child by ID, throws on the first required one that is missing,
 * and passes every view it found to the private constructor. The result holds the root
 * LinearLayout and sixteen named child views, and shareLogs is the only one that may be absent.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it receives to LinearLayout,
   * so a layout whose root has another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView aboutView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RelativeLayout defaultAboutLayout;

  @NonNull
  public final ImageView imgTitleLogo;

  @NonNull
  public final RelativeLayout layoutHeader;

  /**
   * The only field that may be null: bind looks it up without a null check, so code that uses it
   * must test for null first.
   */
  @Nullable
  public final TextView shareLogs;

  @NonNull
  public final ImageView titleLogoInnerCircle;

  @NonNull
  public final RelativeLayout titleLogoLayout;

  @NonNull
  public final ImageView titleLogoOuterCircle;

  @NonNull
  public final TextView txtAppName;

  @NonNull
  public final TextView txtCopyright;

  @NonNull
  public final TextView txtPublisherEditor;

  @NonNull
  public final TextView txtSkyscape;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final TextView txtViewLicense;

  @NonNull
  public final TextView txtWaiverInformation;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull WebView aboutView,
      @NonNull ImageView btnClose, @NonNull RelativeLayout defaultAboutLayout,
      @NonNull ImageView imgTitleLogo, @NonNull RelativeLayout layoutHeader,
      @Nullable TextView shareLogs, @NonNull ImageView titleLogoInnerCircle,
      @NonNull RelativeLayout titleLogoLayout, @NonNull ImageView titleLogoOuterCircle,
      @NonNull TextView txtAppName, @NonNull TextView txtCopyright,
      @NonNull TextView txtPublisherEditor, @NonNull TextView txtSkyscape,
      @NonNull TextView txtVersion, @NonNull TextView txtViewLicense,
      @NonNull TextView txtWaiverInformation) {
    this.rootView = rootView;
    this.aboutView = aboutView;
    this.btnClose = btnClose;
    this.defaultAboutLayout = defaultAboutLayout;
    this.imgTitleLogo = imgTitleLogo;
    this.layoutHeader = layoutHeader;
    this.shareLogs = shareLogs;
    this.titleLogoInnerCircle = titleLogoInnerCircle;
    this.titleLogoLayout = titleLogoLayout;
    this.titleLogoOuterCircle = titleLogoOuterCircle;
    this.txtAppName = txtAppName;
    this.txtCopyright = txtCopyright;
    this.txtPublisherEditor = txtPublisherEditor;
    this.txtSkyscape = txtSkyscape;
    this.txtVersion = txtVersion;
    this.txtViewLicense = txtViewLicense;
    this.txtWaiverInformation = txtWaiverInformation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view object that was passed to bind, whether or not inflate attached it to
    // a parent.
    return rootView;
  }

  /**
   * Form with no parent: nothing is attached, and the inflated root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. Passing attachToParent true with a null parent
   * throws NullPointerException at parent.addView.
   */
  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the inflated root rather than the parent. The
    // parent is still supplied so that matching LayoutParams are made for the root.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps the local root pointing at the inflated view that
      // bind needs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required IDs in a fixed order and stops at the first one not found, so only that
   * one is reported. For example, if about_view is found but btn_close is not, id holds
   * R.id.btn_close when the block is left. The message then ends with that ID's full resource
   * name, of the form package:id/btn_close.
   */
  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Leaving this labeled block with break skips the return and reaches the throw below, with id
    // still holding the ID that failed.
    missingId: {
      id = R.id.about_view;
      WebView aboutView = ViewBindings.findChildViewById(rootView, id);
      if (aboutView == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.default_about_layout;
      RelativeLayout defaultAboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultAboutLayout == null) {
        break missingId;
      }

      id = R.id.img_title_logo;
      ImageView imgTitleLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgTitleLogo == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      // Optional view: not present in every layout configuration
      TextView shareLogs = ViewBindings.findChildViewById(rootView, R.id.shareLogs);

      // The shareLogs lookup above neither assigns id nor breaks. A missing shareLogs therefore
      // leaves a null field, and binding carries on.
      id = R.id.title_logo_inner_circle;
      ImageView titleLogoInnerCircle = ViewBindings.findChildViewById(rootView, id);
      if (titleLogoInnerCircle == null) {
        break missingId;
      }

      id = R.id.title_logo_layout;
      RelativeLayout titleLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLogoLayout == null) {
        break missingId;
      }

      id = R.id.title_logo_outer_circle;
      ImageView titleLogoOuterCircle = ViewBindings.findChildViewById(rootView, id);
      if (titleLogoOuterCircle == null) {
        break missingId;
      }

      id = R.id.txt_app_name;
      TextView txtAppName = ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txt_copyright;
      TextView txtCopyright = ViewBindings.findChildViewById(rootView, id);
      if (txtCopyright == null) {
        break missingId;
      }

      id = R.id.txt_publisher_editor;
      TextView txtPublisherEditor = ViewBindings.findChildViewById(rootView, id);
      if (txtPublisherEditor == null) {
        break missingId;
      }

      id = R.id.txt_skyscape;
      TextView txtSkyscape = ViewBindings.findChildViewById(rootView, id);
      if (txtSkyscape == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.txt_view_license;
      TextView txtViewLicense = ViewBindings.findChildViewById(rootView, id);
      if (txtViewLicense == null) {
        break missingId;
      }

      id = R.id.txt_waiver_information;
      TextView txtWaiverInformation = ViewBindings.findChildViewById(rootView, id);
      if (txtWaiverInformation == null) {
        break missingId;
      }

      // Reached only when every required view was found; shareLogs may still be null here.
      return new ActivityAboutBinding((LinearLayout) rootView, aboutView, btnClose,
          defaultAboutLayout, imgTitleLogo, layoutHeader, shareLogs, titleLogoInnerCircle,
          titleLogoLayout, titleLogoOuterCircle, txtAppName, txtCopyright, txtPublisherEditor,
          txtSkyscape, txtVersion, txtViewLicense, txtWaiverInformation);
    }
    // getResourceName turns the numeric ID into its readable name, so the message names the view
    // rather than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so no caller ever receives a binding with a
    // null required field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
