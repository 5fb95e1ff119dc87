/*
 * Wraps an already inflated Toolbar as its view binding. bind() looks nothing up, so the binding's
 * root and its universalToolbar field are the same object.
 */
package com.telbeza.lonestar.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for topic_toolbar, the toolbar included in fragment_topic. The root is the Toolbar
 * itself, and the include's own id replaces its universal_toolbar id, so nothing is looked up.
 */
public final class TopicToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar universalToolbar;

  private TopicToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar universalToolbar) {
    this.rootView = rootView;
    this.universalToolbar = universalToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  /**
   * A root of another type throws ClassCastException.
   */
  @NonNull
  public static TopicToolbarBinding bind(@NonNull View rootView) {
    // The passed view is itself the toolbar, so both constructor arguments get the same instance.
    Toolbar universalToolbar = (Toolbar) rootView;
    return new TopicToolbarBinding(universalToolbar, universalToolbar);
  }
}
