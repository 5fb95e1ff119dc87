/*
 * Turns the home screen's layout, R.layout.activity_home, into an object with typed fields for its
 * root RelativeLayout and twenty-three child views. Among these are a DrawerLayout, two
 * NavigationViews, two ArcLayouts and a FrameLayout container. inflate builds the tree and passes
 * its root to bind, which looks up each child by ID, throws on the first one that is missing, and
 * passes them all to the private constructor. Unlike the about screen's binding, every view here
 * is required, so no field of a returned binding is null.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.lonestar.R;
import com.ogaclejapan.arclayout.ArcLayout;

public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot. bind casts the view it receives to
   * RelativeLayout, so a root of another type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView aboutGalaxy;

  @NonNull
  public final ImageView buzz;

  @NonNull
  public final ImageView buzzContinuum;

  @NonNull
  public final ImageView community;

  /**
   * Found by a search of the root's descendants, so this drawer is nested inside the root
   * RelativeLayout and is not the root itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A plain FrameLayout that this binding only exposes. Anything placed in it is added by other
   * code.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ArcLayout galaxyArcLayout;

  @NonNull
  public final ImageView galaxyBgImage;

  @NonNull
  public final ImageView galaxyFab;

  @NonNull
  public final RelativeLayout galaxyMenuLayout;

  @NonNull
  public final NavigationView navigationGalaxy;

  @NonNull
  public final ImageView nclex;

  /**
   * Typed and looked up as a NavigationView. The only DrawerLayout field is drawerLayout.
   */
  @NonNull
  public final NavigationView settingsDrawerLayout;

  @NonNull
  public final ImageView settingsGalaxy;

  @NonNull
  public final RelativeLayout sideMenuLayout;

  @NonNull
  public final ImageView skillshub;

  @NonNull
  public final ImageView smlLibrary;

  /**
   * Uses the ID name txt_version, as the about binding does. Each binding searches only under its
   * own root, so the two never resolve to each other's view.
   */
  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final ImageView userProfile;

  @NonNull
  public final ArcLayout userSettingArcLayout;

  @NonNull
  public final ImageView userSettingFab;

  @NonNull
  public final RelativeLayout userSettingMenuLayout;

  @NonNull
  public final ImageView usmle;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed a
   * null check there.
   */
  private ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView aboutGalaxy,
      @NonNull ImageView buzz, @NonNull ImageView buzzContinuum, @NonNull ImageView community,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull ArcLayout galaxyArcLayout, @NonNull ImageView galaxyBgImage,
      @NonNull ImageView galaxyFab, @NonNull RelativeLayout galaxyMenuLayout,
      @NonNull NavigationView navigationGalaxy, @NonNull ImageView nclex,
      @NonNull NavigationView settingsDrawerLayout, @NonNull ImageView settingsGalaxy,
      @NonNull RelativeLayout sideMenuLayout, @NonNull ImageView skillshub,
      @NonNull ImageView smlLibrary, @NonNull TextView txtVersion, @NonNull ImageView userProfile,
      @NonNull ArcLayout userSettingArcLayout, @NonNull ImageView userSettingFab,
      @NonNull RelativeLayout userSettingMenuLayout, @NonNull ImageView usmle) {
    this.rootView = rootView;
    this.aboutGalaxy = aboutGalaxy;
    this.buzz = buzz;
    this.buzzContinuum = buzzContinuum;
    this.community = community;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.galaxyArcLayout = galaxyArcLayout;
    this.galaxyBgImage = galaxyBgImage;
    this.galaxyFab = galaxyFab;
    this.galaxyMenuLayout = galaxyMenuLayout;
    this.navigationGalaxy = navigationGalaxy;
    this.nclex = nclex;
    this.settingsDrawerLayout = settingsDrawerLayout;
    this.settingsGalaxy = settingsGalaxy;
    this.sideMenuLayout = sideMenuLayout;
    this.skillshub = skillshub;
    this.smlLibrary = smlLibrary;
    this.txtVersion = txtVersion;
    this.userProfile = userProfile;
    this.userSettingArcLayout = userSettingArcLayout;
    this.userSettingFab = userSettingFab;
    this.userSettingMenuLayout = userSettingMenuLayout;
    this.usmle = usmle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view object that was passed to bind, whether or not inflate attached it to
    // a parent.
    return rootView;
  }

  /**
   * Form with no parent: nothing is attached, and the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. Passing attachToParent true with a null parent
   * throws NullPointerException at parent.addView.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the inflated root and not the parent. The parent still
    // supplies matching LayoutParams.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps root pointing at the inflated view that bind needs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the twenty-three required IDs in a fixed order and stops at the first one missing, so
   * later IDs are never checked. For example, if about_galaxy and buzz are found but buzzContinuum
   * is not, id holds R.id.buzzContinuum when the block is left. The error message then ends with
   * that ID's full resource name, of the form package:id/buzzContinuum.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each break leaves this labeled block, skips the return and reaches the throw below, with id
    // holding the failed ID.
    missingId: {
      id = R.id.about_galaxy;
      ImageView aboutGalaxy = ViewBindings.findChildViewById(rootView, id);
      if (aboutGalaxy == null) {
        break missingId;
      }

      id = R.id.buzz;
      ImageView buzz = ViewBindings.findChildViewById(rootView, id);
      if (buzz == null) {
        break missingId;
      }

      id = R.id.buzzContinuum;
      ImageView buzzContinuum = ViewBindings.findChildViewById(rootView, id);
      if (buzzContinuum == null) {
        break missingId;
      }

      id = R.id.community;
      ImageView community = ViewBindings.findChildViewById(rootView, id);
      if (community == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      // findChildViewById searches only the root's children and their descendants, so the drawer
      // must sit below the root rather than be the root.
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.galaxy_arc_layout;
      ArcLayout galaxyArcLayout = ViewBindings.findChildViewById(rootView, id);
      if (galaxyArcLayout == null) {
        break missingId;
      }

      id = R.id.galaxy_bg_image;
      ImageView galaxyBgImage = ViewBindings.findChildViewById(rootView, id);
      if (galaxyBgImage == null) {
        break missingId;
      }

      id = R.id.galaxy_fab;
      ImageView galaxyFab = ViewBindings.findChildViewById(rootView, id);
      if (galaxyFab == null) {
        break missingId;
      }

      id = R.id.galaxy_menu_layout;
      RelativeLayout galaxyMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (galaxyMenuLayout == null) {
        break missingId;
      }

      id = R.id.navigation_galaxy;
      NavigationView navigationGalaxy = ViewBindings.findChildViewById(rootView, id);
      if (navigationGalaxy == null) {
        break missingId;
      }

      id = R.id.nclex;
      ImageView nclex = ViewBindings.findChildViewById(rootView, id);
      if (nclex == null) {
        break missingId;
      }

      id = R.id.settings_drawer_layout;
      NavigationView settingsDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsDrawerLayout == null) {
        break missingId;
      }

      id = R.id.settings_galaxy;
      ImageView settingsGalaxy = ViewBindings.findChildViewById(rootView, id);
      if (settingsGalaxy == null) {
        break missingId;
      }

      id = R.id.side_menu_layout;
      RelativeLayout sideMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuLayout == null) {
        break missingId;
      }

      id = R.id.skillshub;
      ImageView skillshub = ViewBindings.findChildViewById(rootView, id);
      if (skillshub == null) {
        break missingId;
      }

      id = R.id.sml_library;
      ImageView smlLibrary = ViewBindings.findChildViewById(rootView, id);
      if (smlLibrary == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.user_profile;
      ImageView userProfile = ViewBindings.findChildViewById(rootView, id);
      if (userProfile == null) {
        break missingId;
      }

      id = R.id.user_setting_arc_layout;
      ArcLayout userSettingArcLayout = ViewBindings.findChildViewById(rootView, id);
      if (userSettingArcLayout == null) {
        break missingId;
      }

      id = R.id.user_setting_fab;
      ImageView userSettingFab = ViewBindings.findChildViewById(rootView, id);
      if (userSettingFab == null) {
        break missingId;
      }

      id = R.id.user_setting_menu_layout;
      RelativeLayout userSettingMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (userSettingMenuLayout == null) {
        break missingId;
      }

      id = R.id.usmle;
      ImageView usmle = ViewBindings.findChildViewById(rootView, id);
      if (usmle == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned a view, so every @NonNull argument is
      // non-null.
      return new ActivityHomeBinding((RelativeLayout) rootView, aboutGalaxy, buzz, buzzContinuum,
          community, drawerLayout, fragmentContainer, galaxyArcLayout, galaxyBgImage, galaxyFab,
          galaxyMenuLayout, navigationGalaxy, nclex, settingsDrawerLayout, settingsGalaxy,
          sideMenuLayout, skillshub, smlLibrary, txtVersion, userProfile, userSettingArcLayout,
          userSettingFab, userSettingMenuLayout, usmle);
    }
    // getResourceName turns the numeric ID into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so no caller ever receives a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
