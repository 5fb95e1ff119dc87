/*
 * Inflates or adopts the fragment_topic view and resolves its buttons, search container, popup
 * container and WebView, plus two included layouts that become nested bindings. bind walks the ids
 * in a fixed order and throws naming the first one that is absent. The includes are found as plain
 * views and passed to ElasticMenuBinding.bind and TopicToolbarBinding.bind, so the elastic menu's
 * own children are checked inside that call. The root is held twice, as rootView and as homeview.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for fragment_topic, with nested bindings for its two included layouts (toolbar and
 * elastic menu). Its root is a RelativeLayout, and that same root also serves as homeview.
 */
public final class FragmentTopicBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancelSearch;

  @NonNull
  public final Button btnClearSearch;

  @NonNull
  public final ImageButton btnQuerious;

  @NonNull
  public final Button btnSearch;

  /**
   * A nested binding, not a view: its fields reach the menu's buttons, and elasticMenu.getRoot()
   * is the included ConstraintLayout.
   */
  @NonNull
  public final ElasticMenuBinding elasticMenu;

  /**
   * The same object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout homeview;

  @NonNull
  public final RelativeLayout indexEntryPopupContainer;

  @NonNull
  public final LinearLayout searchView;

  /**
   * A nested binding built from the view found under R.id.topic_toolbar.
   */
  @NonNull
  public final TopicToolbarBinding topicToolbar;

  @NonNull
  public final WebView topicView;

  private FragmentTopicBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancelSearch,
      @NonNull Button btnClearSearch, @NonNull ImageButton btnQuerious, @NonNull Button btnSearch,
      @NonNull ElasticMenuBinding elasticMenu, @NonNull RelativeLayout homeview,
      @NonNull RelativeLayout indexEntryPopupContainer, @NonNull LinearLayout searchView,
      @NonNull TopicToolbarBinding topicToolbar, @NonNull WebView topicView) {
    this.rootView = rootView;
    this.btnCancelSearch = btnCancelSearch;
    this.btnClearSearch = btnClearSearch;
    this.btnQuerious = btnQuerious;
    this.btnSearch = btnSearch;
    this.elasticMenu = elasticMenu;
    this.homeview = homeview;
    this.indexEntryPopupContainer = indexEntryPopupContainer;
    this.searchView = searchView;
    this.topicToolbar = topicToolbar;
    this.topicView = topicView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so inflate returns the new root, then attaches by hand. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_topic, parent, false);
    if (attachToParent) {
      // addView runs before bind, so if bind throws, the new root stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopicBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btn_cancel_search;
      Button btnCancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSearch == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      Button btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_querious;
      ImageButton btnQuerious = ViewBindings.findChildViewById(rootView, id);
      if (btnQuerious == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.elastic_menu;
      // Includes are found as plain views and handed to their own bindings.
      View elasticMenu = ViewBindings.findChildViewById(rootView, id);
      if (elasticMenu == null) {
        break missingId;
      }
      // Binding the include here means that a child missing inside the elastic menu throws from
      // ElasticMenuBinding.bind, naming that child's id, before later lookups such as
      // index_entry_popup_container run.
      ElasticMenuBinding binding_elasticMenu = ElasticMenuBinding.bind(elasticMenu);

      // The root itself, not a lookup.
      RelativeLayout homeview = (RelativeLayout) rootView;

      id = R.id.index_entry_popup_container;
      RelativeLayout indexEntryPopupContainer = ViewBindings.findChildViewById(rootView, id);
      if (indexEntryPopupContainer == null) {
        break missingId;
      }

      id = R.id.search_view;
      LinearLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.topic_toolbar;
      View topicToolbar = ViewBindings.findChildViewById(rootView, id);
      if (topicToolbar == null) {
        break missingId;
      }
      TopicToolbarBinding binding_topicToolbar = TopicToolbarBinding.bind(topicToolbar);

      id = R.id.topic_view;
      // The last lookup, so a break here means every earlier view and both includes were found.
      WebView topicView = ViewBindings.findChildViewById(rootView, id);
      if (topicView == null) {
        break missingId;
      }

      return new FragmentTopicBinding((RelativeLayout) rootView, btnCancelSearch, btnClearSearch,
          btnQuerious, btnSearch, binding_elasticMenu, homeview, indexEntryPopupContainer,
          searchView, binding_topicToolbar, topicView);
    }
    // id still holds the last id assigned before the break; errors inside a nested bind are thrown
    // from that bind and never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
