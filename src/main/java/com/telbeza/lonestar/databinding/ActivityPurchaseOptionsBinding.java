/*
 * Holds the purchase options screen's eleven views, each found once by id in bind and kept in a
 * final field for the life of the binding. inflate always inflates detached, optionally adds the
 * root to parent, and then binds, and bind can also take a root created elsewhere. The lookup
 * order decides which id the error names when several views are missing.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * Binding for activity_purchase_options: header texts, the feature list, the option cards, the
 * purchase button and the licence links.
 */
public final class ActivityPurchaseOptionsBinding implements ViewBinding {
  /**
   * bind casts the root to RelativeLayout, so a root of any other type throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnUpgradeNow;

  /**
   * featureList and purchaseOptionsList are separate RecyclerViews that the binding only finds;
   * nothing here gives them an adapter or a layout manager, and they show no items until someone
   * does.
   */
  @NonNull
  public final RecyclerView featureList;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ProgressBar loadingLicense;

  @NonNull
  public final RecyclerView purchaseOptionsList;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView txtLicenseAgreement;

  @NonNull
  public final TextView txtPrivacyPolicy;

  @NonNull
  public final TextView txtRecurringBilling;

  @NonNull
  public final TextView txtTermsConditions;

  /**
   * Private, so a binding exists only after bind has found all eleven views.
   */
  private ActivityPurchaseOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnUpgradeNow, @NonNull RecyclerView featureList,
      @NonNull ImageView imgClose, @NonNull ProgressBar loadingLicense,
      @NonNull RecyclerView purchaseOptionsList, @NonNull TextView subTitle,
      @NonNull TextView title, @NonNull TextView txtLicenseAgreement,
      @NonNull TextView txtPrivacyPolicy, @NonNull TextView txtRecurringBilling,
      @NonNull TextView txtTermsConditions) {
    this.rootView = rootView;
    this.btnUpgradeNow = btnUpgradeNow;
    this.featureList = featureList;
    this.imgClose = imgClose;
    this.loadingLicense = loadingLicense;
    this.purchaseOptionsList = purchaseOptionsList;
    this.subTitle = subTitle;
    this.title = title;
    this.txtLicenseAgreement = txtLicenseAgreement;
    this.txtPrivacyPolicy = txtPrivacyPolicy;
    this.txtRecurringBilling = txtRecurringBilling;
    this.txtTermsConditions = txtTermsConditions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root rather than parent; when
    // parent is given it still supplies the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_purchase_options, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first required view that is absent throws, naming its ID.
   */
  @NonNull
  public static ActivityPurchaseOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the return and goes to the error code with id set to the view that was not
    // found; every id checked before it was present.
    missingId: {
      id = R.id.btn_upgrade_now;
      Button btnUpgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgradeNow == null) {
        break missingId;
      }

      id = R.id.feature_list;
      RecyclerView featureList = ViewBindings.findChildViewById(rootView, id);
      if (featureList == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.loading_license;
      ProgressBar loadingLicense = ViewBindings.findChildViewById(rootView, id);
      if (loadingLicense == null) {
        break missingId;
      }

      id = R.id.purchase_options_list;
      RecyclerView purchaseOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (purchaseOptionsList == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txt_license_agreement;
      TextView txtLicenseAgreement = ViewBindings.findChildViewById(rootView, id);
      if (txtLicenseAgreement == null) {
        break missingId;
      }

      id = R.id.txt_privacy_policy;
      TextView txtPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (txtPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.txt_recurring_billing;
      TextView txtRecurringBilling = ViewBindings.findChildViewById(rootView, id);
      if (txtRecurringBilling == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all eleven views were found.
      id = R.id.txt_terms_conditions;
      TextView txtTermsConditions = ViewBindings.findChildViewById(rootView, id);
      if (txtTermsConditions == null) {
        break missingId;
      }

      // Every view is non-null here, matching the @NonNull fields; the root cast is the only way
      // left to fail.
      return new ActivityPurchaseOptionsBinding((RelativeLayout) rootView, btnUpgradeNow,
          featureList, imgClose, loadingLicense, purchaseOptionsList, subTitle, title,
          txtLicenseAgreement, txtPrivacyPolicy, txtRecurringBilling, txtTermsConditions);
    }
    // For example, a layout that has every earlier view but lacks txt_privacy_policy gives a
    // message ending in ":id/txt_privacy_policy".
    String missingId = rootView.getResources().getResourceName(id);
    // Views after the missing one are never looked up, so adding one id back may expose the next
    // missing one on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
