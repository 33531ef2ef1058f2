/*
 * Binds the navigation drawer layout to typed fields. `inflate` builds the view tree from
 * `R.layout.fragment_navigation_drawer`, and `bind` looks up each required child by id under the
 * given root, then passes them all to the private constructor. A binding is only produced when all
 * twenty child views are found; the first lookup that returns null stops the process and throws
 * with that id's resource name. Because the root is cast to `GridLayout`, `bind` needs a root of
 * that type. Every field is final and set once, so a binding stays tied to the one tree it was
 * built from.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

public final class FragmentNavigationDrawerBinding implements ViewBinding {
  /**
   * Root of the bound tree, handed back by `getRoot`; it is typed as `GridLayout` because `bind`
   * casts the root view to that class before construction.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final TextView etChannel;

  @NonNull
  public final TextView etFaq;

  @NonNull
  public final TextView etFeedback;

  @NonNull
  public final TextView etHelp;

  @NonNull
  public final TextView etLanguage;

  @NonNull
  public final TextView etListenScreen;

  @NonNull
  public final TextView etLogout;

  @NonNull
  public final TextView etNotification;

  @NonNull
  public final TextView etPrivacyPolicy;

  @NonNull
  public final TextView etProfile;

  @NonNull
  public final TextView etReferral;

  @NonNull
  public final TextView etShare;

  @NonNull
  public final TextView etTermsOfService;

  @NonNull
  public final TextView etTips;

  @NonNull
  public final TextView etTutorial;

  /**
   * The only child held as a `LinearLayout`; every other child field is a `TextView`.
   */
  @NonNull
  public final LinearLayout helpList;

  @NonNull
  public final TextView textviewLogin;

  @NonNull
  public final TextView textviewRegister;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView versionName;

  /**
   * Private and reached only from `bind`, after every lookup has returned a view, so no argument
   * here is ever null.
   */
  private FragmentNavigationDrawerBinding(@NonNull GridLayout rootView, @NonNull TextView etChannel,
      @NonNull TextView etFaq, @NonNull TextView etFeedback, @NonNull TextView etHelp,
      @NonNull TextView etLanguage, @NonNull TextView etListenScreen, @NonNull TextView etLogout,
      @NonNull TextView etNotification, @NonNull TextView etPrivacyPolicy,
      @NonNull TextView etProfile, @NonNull TextView etReferral, @NonNull TextView etShare,
      @NonNull TextView etTermsOfService, @NonNull TextView etTips, @NonNull TextView etTutorial,
      @NonNull LinearLayout helpList, @NonNull TextView textviewLogin,
      @NonNull TextView textviewRegister, @NonNull TextView version,
      @NonNull TextView versionName) {
    this.rootView = rootView;
    this.etChannel = etChannel;
    this.etFaq = etFaq;
    this.etFeedback = etFeedback;
    this.etHelp = etHelp;
    this.etLanguage = etLanguage;
    this.etListenScreen = etListenScreen;
    this.etLogout = etLogout;
    this.etNotification = etNotification;
    this.etPrivacyPolicy = etPrivacyPolicy;
    this.etProfile = etProfile;
    this.etReferral = etReferral;
    this.etShare = etShare;
    this.etTermsOfService = etTermsOfService;
    this.etTips = etTips;
    this.etTutorial = etTutorial;
    this.helpList = helpList;
    this.textviewLogin = textviewLogin;
    this.textviewRegister = textviewRegister;
    this.version = version;
    this.versionName = versionName;
  }

  /**
   * Returns the root stored at construction; hosts put this view on screen, and it is the view
   * that was passed to `bind`.
   */
  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the tree is built without a parent's layout params and is
   * not attached to anything.
   */
  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because `LayoutInflater.inflate` returns the
    // parent instead of the new root when it attaches. Attaching happens separately through
    // `addView`, so `bind` always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
    // Passing true requires a non-null parent, since the new root is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child under `rootView` and either returns a complete binding or
   * throws; it never returns a partial binding.
   */
  @NonNull
  public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The lookups run in a fixed order, so when several views are absent the error names the
    // earliest one. For example, if both `et_faq` and `version` are missing, the `et_faq` check
    // breaks first and its name is the one reported.
    missingId: {
      id = R.id.et_channel;
      // `ViewBindings.findChildViewById` searches the views below `rootView`, not `rootView`
      // itself, and returns null when no match exists.
      TextView etChannel = ViewBindings.findChildViewById(rootView, id);
      if (etChannel == null) {
        break missingId;
      }

      id = R.id.et_faq;
      TextView etFaq = ViewBindings.findChildViewById(rootView, id);
      if (etFaq == null) {
        break missingId;
      }

      id = R.id.et_feedback;
      TextView etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.et_help;
      TextView etHelp = ViewBindings.findChildViewById(rootView, id);
      if (etHelp == null) {
        break missingId;
      }

      id = R.id.et_language;
      TextView etLanguage = ViewBindings.findChildViewById(rootView, id);
      if (etLanguage == null) {
        break missingId;
      }

      id = R.id.et_listen_screen;
      TextView etListenScreen = ViewBindings.findChildViewById(rootView, id);
      if (etListenScreen == null) {
        break missingId;
      }

      id = R.id.et_logout;
      TextView etLogout = ViewBindings.findChildViewById(rootView, id);
      if (etLogout == null) {
        break missingId;
      }

      id = R.id.et_notification;
      TextView etNotification = ViewBindings.findChildViewById(rootView, id);
      if (etNotification == null) {
        break missingId;
      }

      id = R.id.et_privacy_policy;
      TextView etPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (etPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.et_profile;
      TextView etProfile = ViewBindings.findChildViewById(rootView, id);
      if (etProfile == null) {
        break missingId;
      }

      id = R.id.et_referral;
      TextView etReferral = ViewBindings.findChildViewById(rootView, id);
      if (etReferral == null) {
        break missingId;
      }

      id = R.id.et_share;
      TextView etShare = ViewBindings.findChildViewById(rootView, id);
      if (etShare == null) {
        break missingId;
      }

      id = R.id.et_terms_of_service;
      TextView etTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (etTermsOfService == null) {
        break missingId;
      }

      id = R.id.et_tips;
      TextView etTips = ViewBindings.findChildViewById(rootView, id);
      if (etTips == null) {
        break missingId;
      }

      id = R.id.et_tutorial;
      TextView etTutorial = ViewBindings.findChildViewById(rootView, id);
      if (etTutorial == null) {
        break missingId;
      }

      id = R.id.help_list;
      // The generic lookup casts to the declared type, so a view with this id that is not a
      // `LinearLayout` fails with a `ClassCastException` rather than the missing-view error.
      LinearLayout helpList = ViewBindings.findChildViewById(rootView, id);
      if (helpList == null) {
        break missingId;
      }

      id = R.id.textview_login;
      TextView textviewLogin = ViewBindings.findChildViewById(rootView, id);
      if (textviewLogin == null) {
        break missingId;
      }

      id = R.id.textview_register;
      TextView textviewRegister = ViewBindings.findChildViewById(rootView, id);
      if (textviewRegister == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.version_name;
      TextView versionName = ViewBindings.findChildViewById(rootView, id);
      if (versionName == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; a root that is not a `GridLayout` fails
      // here with a `ClassCastException`.
      return new FragmentNavigationDrawerBinding((GridLayout) rootView, etChannel, etFaq,
          etFeedback, etHelp, etLanguage, etListenScreen, etLogout, etNotification, etPrivacyPolicy,
          etProfile, etReferral, etShare, etTermsOfService, etTips, etTutorial, helpList,
          textviewLogin, textviewRegister, version, versionName);
    }
    // Only reached through a break, with `id` still holding the id whose lookup failed.
    // `getResourceName` turns it into the package:type/entry form, such as a name ending in
    // `id/et_faq`.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a `NullPointerException` carrying the view's resource name, so a layout that lacks
    // a required id fails on the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
