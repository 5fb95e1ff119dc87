/*
 * Gives typed access to the views of the notification_media_expanded layout, whose root must be a
 * LinearLayout. The inflate methods create the layout and then call bind, or a caller passes an
 * existing view to bind directly. bind looks up six child ids in order and either returns a
 * binding with every field set or throws, naming the first id it could not find.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

public final class NotificationMediaExpandedBinding implements ViewBinding {
  /**
   * Typed as LinearLayout rather than View, which is why bind casts the root; a root of another
   * class fails at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton notifBtnForward;

  @NonNull
  public final ImageButton notifBtnPlayPause;

  @NonNull
  public final ImageButton notifBtnRewind;

  @NonNull
  public final ImageButton notifBtnStop;

  @NonNull
  public final TextView notifStatus;

  @NonNull
  public final TextView notifTitle;

  /**
   * Private and called only from bind once every lookup has passed. Four parameters are
   * ImageButton and two are TextView, so the order here must match the call in bind exactly.
   */
  private NotificationMediaExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton notifBtnForward, @NonNull ImageButton notifBtnPlayPause,
      @NonNull ImageButton notifBtnRewind, @NonNull ImageButton notifBtnStop,
      @NonNull TextView notifStatus, @NonNull TextView notifTitle) {
    this.rootView = rootView;
    this.notifBtnForward = notifBtnForward;
    this.notifBtnPlayPause = notifBtnPlayPause;
    this.notifBtnRewind = notifBtnRewind;
    this.notifBtnStop = notifBtnStop;
    this.notifStatus = notifStatus;
    this.notifTitle = notifTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationMediaExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToRoot false, so it returns the layout root itself. The view is
   * added to parent here only when attachToParent is true, and in that case parent must not be
   * null.
   */
  @NonNull
  public static NotificationMediaExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_media_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationMediaExpandedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Checks stop at the first miss, so if notif_btn_forward and notif_title were both absent,
      // only notif_btn_forward would be reported.
      id = R.id.notif_btn_forward;
      ImageButton notifBtnForward = ViewBindings.findChildViewById(rootView, id);
      if (notifBtnForward == null) {
        break missingId;
      }

      id = R.id.notif_btn_play_pause;
      ImageButton notifBtnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (notifBtnPlayPause == null) {
        break missingId;
      }

      id = R.id.notif_btn_rewind;
      ImageButton notifBtnRewind = ViewBindings.findChildViewById(rootView, id);
      if (notifBtnRewind == null) {
        break missingId;
      }

      id = R.id.notif_btn_stop;
      ImageButton notifBtnStop = ViewBindings.findChildViewById(rootView, id);
      if (notifBtnStop == null) {
        break missingId;
      }

      id = R.id.notif_status;
      TextView notifStatus = ViewBindings.findChildViewById(rootView, id);
      if (notifStatus == null) {
        break missingId;
      }

      id = R.id.notif_title;
      TextView notifTitle = ViewBindings.findChildViewById(rootView, id);
      if (notifTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all six lookups succeed. So a root of the
      // wrong class that also lacks a child reports the missing id, not a ClassCastException.
      return new NotificationMediaExpandedBinding((LinearLayout) rootView, notifBtnForward,
          notifBtnPlayPause, notifBtnRewind, notifBtnStop, notifStatus, notifTitle);
    }
    // Reached only through a break; id still holds the failed lookup, and getResourceName gives
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
