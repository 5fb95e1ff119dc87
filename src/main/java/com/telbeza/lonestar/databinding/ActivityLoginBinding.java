/*
 * Finds the login screen's views once by id and keeps them in final fields, so callers reach them
 * without searching again. inflate creates the layout and passes its root to bind, and bind can
 * also wrap a root created elsewhere. Every view is required, so bind either returns a binding
 * with all nine views set or throws a NullPointerException that names the first absent id.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for activity_login, the sign-in screen. txtLoginPassword is an AppCompatEditText because
 * AppUtils.switchPasswordVisibility takes one.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * bind casts the given view to ScrollView, so a root of any other type throws
   * ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnContactSupport;

  @NonNull
  public final Button btnLoginLoginpage;

  @NonNull
  public final Button btnRegisterLoginpage;

  @NonNull
  public final TextView btnResetPassword;

  @NonNull
  public final ImageView imgPasswordVisibility;

  @NonNull
  public final EditText txtLoginEmail;

  @NonNull
  public final EditText txtLoginGroupName;

  /**
   * The lookup assigns to the AppCompatEditText type, so a plain EditText with this id fails in
   * bind with ClassCastException.
   */
  @NonNull
  public final AppCompatEditText txtLoginPassword;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnContactSupport, @NonNull Button btnLoginLoginpage,
      @NonNull Button btnRegisterLoginpage, @NonNull TextView btnResetPassword,
      @NonNull ImageView imgPasswordVisibility, @NonNull EditText txtLoginEmail,
      @NonNull EditText txtLoginGroupName, @NonNull AppCompatEditText txtLoginPassword) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnContactSupport = btnContactSupport;
    this.btnLoginLoginpage = btnLoginLoginpage;
    this.btnRegisterLoginpage = btnRegisterLoginpage;
    this.btnResetPassword = btnResetPassword;
    this.imgPasswordVisibility = imgPasswordVisibility;
    this.txtLoginEmail = txtLoginEmail;
    this.txtLoginGroupName = txtLoginGroupName;
    this.txtLoginPassword = txtLoginPassword;
  }

  /**
   * Returns the same object that was given to bind, typed as ScrollView.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams, and the
    // caller must place the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so inflate returns the new root, then attaches by hand. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_contact_support;
      TextView btnContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnContactSupport == null) {
        break missingId;
      }

      id = R.id.btn_login_loginpage;
      Button btnLoginLoginpage = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginLoginpage == null) {
        break missingId;
      }

      id = R.id.btn_register_loginpage;
      Button btnRegisterLoginpage = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterLoginpage == null) {
        break missingId;
      }

      id = R.id.btn_reset_password;
      TextView btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.img_password_visibility;
      ImageView imgPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (imgPasswordVisibility == null) {
        break missingId;
      }

      // Each lookup uses the declared type of its field; here that is EditText, so any EditText
      // subclass with this id is accepted.
      id = R.id.txt_login_email;
      EditText txtLoginEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtLoginEmail == null) {
        break missingId;
      }

      id = R.id.txt_login_group_name;
      EditText txtLoginGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtLoginGroupName == null) {
        break missingId;
      }

      id = R.id.txt_login_password;
      AppCompatEditText txtLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtLoginPassword == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast assumes the layout root is a
      // ScrollView.
      return new ActivityLoginBinding((ScrollView) rootView, btnClose, btnContactSupport,
          btnLoginLoginpage, btnRegisterLoginpage, btnResetPassword, imgPasswordVisibility,
          txtLoginEmail, txtLoginGroupName, txtLoginPassword);
    }
    // Names only the first view missing in lookup order, as "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers need no try. For example, a layout whose other
    // views are present but that lacks txt_login_email gives a message ending in
    // ":id/txt_login_email".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
