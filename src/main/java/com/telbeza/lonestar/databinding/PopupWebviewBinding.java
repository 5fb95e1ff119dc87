/*
 * Inflates popup_webview detached, or binds an existing view, and holds its LinearLayout root and
 * its single WebView. bind has one lookup, so it checks and throws inline without the labelled
 * block that the other bindings use.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for popup_webview, the content of the topic preview popup.
 */
public final class PopupWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webviewPopup;

  private PopupWebviewBinding(@NonNull LinearLayout rootView, @NonNull WebView webviewPopup) {
    this.rootView = rootView;
    this.webviewPopup = webviewPopup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and leaves the view detached, for a PopupWindow to show.
   */
  @NonNull
  public static PopupWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.popup_webview, null, false);
    return bind(root);
  }

  @NonNull
  public static PopupWebviewBinding bind(@NonNull View rootView) {
    // With one view there is only one id that can be reported, so the error is built right where
    // the lookup fails.
    int id = R.id.webview_popup;
    WebView webviewPopup = ViewBindings.findChildViewById(rootView, id);
    if (webviewPopup == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast throws ClassCastException if the root of popup_webview is not a LinearLayout.
    return new PopupWebviewBinding((LinearLayout) rootView, webviewPopup);
  }
}
