/*
 * Binds the elastic_menu layout, which arrives already inflated, so the class has bind only and no
 * inflate. bind takes the ConstraintLayout root as elasticMenu, then looks up a card container and
 * six ImageButtons in a fixed order. It either returns a binding holding all of them or throws
 * naming the first absent id. FragmentTopicBinding calls bind on the view it finds under
 * R.id.elastic_menu, so a failure here also surfaces from that caller's bind.
 */
package com.telbeza.lonestar.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for elastic_menu, the expanding menu included in fragment_topic. Its root is a
 * ConstraintLayout, and that same root also serves as elasticMenu.
 */
public final class ElasticMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; both fields are set from the one cast in bind.
   */
  @NonNull
  public final ConstraintLayout elasticMenu;

  @NonNull
  public final CardView elasticMenuCardContainer;

  @NonNull
  public final ImageButton elasticMenuLauncher;

  @NonNull
  public final ImageButton fontMinusMenuIcon;

  @NonNull
  public final ImageButton fontPlusMenuIcon;

  @NonNull
  public final ImageButton notesMenuIcon;

  @NonNull
  public final ImageButton searchMenuIcon;

  @NonNull
  public final ImageButton voiceNotesMenuIcon;

  /**
   * Private, so only bind builds an instance, after every lookup has returned non-null.
   */
  private ElasticMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout elasticMenu, @NonNull CardView elasticMenuCardContainer,
      @NonNull ImageButton elasticMenuLauncher, @NonNull ImageButton fontMinusMenuIcon,
      @NonNull ImageButton fontPlusMenuIcon, @NonNull ImageButton notesMenuIcon,
      @NonNull ImageButton searchMenuIcon, @NonNull ImageButton voiceNotesMenuIcon) {
    this.rootView = rootView;
    this.elasticMenu = elasticMenu;
    this.elasticMenuCardContainer = elasticMenuCardContainer;
    this.elasticMenuLauncher = elasticMenuLauncher;
    this.fontMinusMenuIcon = fontMinusMenuIcon;
    this.fontPlusMenuIcon = fontPlusMenuIcon;
    this.notesMenuIcon = notesMenuIcon;
    this.searchMenuIcon = searchMenuIcon;
    this.voiceNotesMenuIcon = voiceNotesMenuIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElasticMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view error.
      ConstraintLayout elasticMenu = (ConstraintLayout) rootView;

      id = R.id.elastic_menu_card_container;
      CardView elasticMenuCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (elasticMenuCardContainer == null) {
        break missingId;
      }

      id = R.id.elastic_menu_launcher;
      ImageButton elasticMenuLauncher = ViewBindings.findChildViewById(rootView, id);
      if (elasticMenuLauncher == null) {
        break missingId;
      }

      // Ids from here on are camelCase in the resources, unlike the snake_case ids above; the
      // field names are camelCase either way.
      id = R.id.fontMinusMenuIcon;
      ImageButton fontMinusMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (fontMinusMenuIcon == null) {
        break missingId;
      }

      id = R.id.fontPlusMenuIcon;
      ImageButton fontPlusMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (fontPlusMenuIcon == null) {
        break missingId;
      }

      id = R.id.notesMenuIcon;
      ImageButton notesMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (notesMenuIcon == null) {
        break missingId;
      }

      id = R.id.searchMenuIcon;
      ImageButton searchMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchMenuIcon == null) {
        break missingId;
      }

      id = R.id.voiceNotesMenuIcon;
      ImageButton voiceNotesMenuIcon = ViewBindings.findChildViewById(rootView, id);
      if (voiceNotesMenuIcon == null) {
        break missingId;
      }

      return new ElasticMenuBinding((ConstraintLayout) rootView, elasticMenu,
          elasticMenuCardContainer, elasticMenuLauncher, fontMinusMenuIcon, fontPlusMenuIcon,
          notesMenuIcon, searchMenuIcon, voiceNotesMenuIcon);
    }
    // Only the first missing id in lookup order is reported. For example, if fontPlusMenuIcon and
    // notesMenuIcon are both absent, the message names fontPlusMenuIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
