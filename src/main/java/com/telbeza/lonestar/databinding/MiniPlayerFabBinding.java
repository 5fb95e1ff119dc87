/*
 * Gives typed access to the views of the mini_player_fab layout, whose root must be a FrameLayout.
 * Both inflate methods end in bind. bind looks up seven child ids in order, fills an eighth field
 * directly from the root, and throws at the first id it cannot find.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

public final class MiniPlayerFabBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, so getRoot needs no cast by callers; bind casts the incoming view to fit
   * this type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout miniPlayerBar;

  @NonNull
  public final ImageView miniPlayerClose;

  /**
   * Holds the same object as rootView, because bind fills it from the root rather than through an
   * id lookup.
   */
  @NonNull
  public final FrameLayout miniPlayerContainer;

  @NonNull
  public final FrameLayout miniPlayerForward15;

  @NonNull
  public final ImageView miniPlayerPlayPause;

  @NonNull
  public final ProgressBar miniPlayerProgress;

  @NonNull
  public final FrameLayout miniPlayerRewind15;

  @NonNull
  public final TextView miniPlayerTitle;

  private MiniPlayerFabBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout miniPlayerBar, @NonNull ImageView miniPlayerClose,
      @NonNull FrameLayout miniPlayerContainer, @NonNull FrameLayout miniPlayerForward15,
      @NonNull ImageView miniPlayerPlayPause, @NonNull ProgressBar miniPlayerProgress,
      @NonNull FrameLayout miniPlayerRewind15, @NonNull TextView miniPlayerTitle) {
    this.rootView = rootView;
    this.miniPlayerBar = miniPlayerBar;
    this.miniPlayerClose = miniPlayerClose;
    this.miniPlayerContainer = miniPlayerContainer;
    this.miniPlayerForward15 = miniPlayerForward15;
    this.miniPlayerPlayPause = miniPlayerPlayPause;
    this.miniPlayerProgress = miniPlayerProgress;
    this.miniPlayerRewind15 = miniPlayerRewind15;
    this.miniPlayerTitle = miniPlayerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniPlayerFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the one-argument form, the inflater never attaches the view. It is added to parent here
   * only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static MiniPlayerFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mini_player_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPlayerFabBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so if miniPlayerBar and miniPlayerTitle were both missing, the
      // error would name miniPlayerBar.
      id = R.id.miniPlayerBar;
      RelativeLayout miniPlayerBar = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerBar == null) {
        break missingId;
      }

      id = R.id.miniPlayerClose;
      ImageView miniPlayerClose = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerClose == null) {
        break missingId;
      }

      // The container is the root itself, so there is no lookup or null check for it. A root that
      // is not a FrameLayout fails here with ClassCastException, before the remaining ids are
      // checked.
      FrameLayout miniPlayerContainer = (FrameLayout) rootView;

      id = R.id.miniPlayerForward15;
      FrameLayout miniPlayerForward15 = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerForward15 == null) {
        break missingId;
      }

      id = R.id.miniPlayerPlayPause;
      ImageView miniPlayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerPlayPause == null) {
        break missingId;
      }

      id = R.id.miniPlayerProgress;
      ProgressBar miniPlayerProgress = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerProgress == null) {
        break missingId;
      }

      id = R.id.miniPlayerRewind15;
      FrameLayout miniPlayerRewind15 = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerRewind15 == null) {
        break missingId;
      }

      id = R.id.miniPlayerTitle;
      TextView miniPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; it is the same object already passed as
      // miniPlayerContainer.
      return new MiniPlayerFabBinding((FrameLayout) rootView, miniPlayerBar, miniPlayerClose,
          miniPlayerContainer, miniPlayerForward15, miniPlayerPlayPause, miniPlayerProgress,
          miniPlayerRewind15, miniPlayerTitle);
    }
    // Runs only after a break; getResourceName turns the failing id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
