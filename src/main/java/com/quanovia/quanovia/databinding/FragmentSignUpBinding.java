/*
 * Declares the data-binding contract for the sign-up layout. It holds typed final fields for
 * eleven views, plus two bindable variables for a `SignUpFragment` and an
 * `AuthenticationActivity`, whose setters subclasses must implement. The static `inflate` and
 * `bind` factories all go through `ViewDataBinding` with `R.layout.fragment_sign_up`, which
 * resolves the concrete binding from that layout id. Overloads without a component argument supply
 * `DataBindingUtil.getDefaultComponent()`, and the overloads that take one are deprecated.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.SignUpFragment;

public abstract class FragmentSignUpBinding extends ViewDataBinding {
  @NonNull
  public final Button actionRegister;

  @NonNull
  public final EditText ageRange;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView byTappingSign;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText gender;

  @NonNull
  public final TextView linksView;

  @NonNull
  public final EditText password;

  @NonNull
  public final EditText passwordConfirm;

  @NonNull
  public final FrameLayout progressSpinner;

  @NonNull
  public final FrameLayout registrationFragment;

  /**
   * Protected so the subclass setter can write it; `getFragment` only reads it back and triggers
   * nothing.
   */
  @Bindable
  protected SignUpFragment mFragment;

  /**
   * Written by the subclass's `setActivity`; `getActivity` returns whatever was last stored, or
   * null if nothing was.
   */
  @Bindable
  protected AuthenticationActivity mActivity;

  /**
   * `_localFieldCount` sizes the table of observable slots that the subclass later fills through
   * `updateRegistration`; the view arguments are already resolved, and each is stored once.
   */
  protected FragmentSignUpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionRegister, EditText ageRange, ImageView backButton, TextView byTappingSign,
      EditText email, EditText gender, TextView linksView, EditText password,
      EditText passwordConfirm, FrameLayout progressSpinner, FrameLayout registrationFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionRegister = actionRegister;
    this.ageRange = ageRange;
    this.backButton = backButton;
    this.byTappingSign = byTappingSign;
    this.email = email;
    this.gender = gender;
    this.linksView = linksView;
    this.password = password;
    this.passwordConfirm = passwordConfirm;
    this.progressSpinner = progressSpinner;
    this.registrationFragment = registrationFragment;
  }

  /**
   * Implementations decide whether storing a new fragment also marks the binding dirty and
   * schedules a rebind.
   */
  public abstract void setFragment(@Nullable SignUpFragment fragment);

  @Nullable
  public SignUpFragment getFragment() {
    return mFragment;
  }

  public abstract void setActivity(@Nullable AuthenticationActivity activity);

  @Nullable
  public AuthenticationActivity getActivity() {
    return mActivity;
  }

  /**
   * Uses the default component and otherwise matches the deprecated four-argument overload,
   * including attaching to `root` when `attachToRoot` is true.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` inflates the sign-up layout and builds its binding in one step, so views
    // and fields come from the same tree.
    return ViewDataBinding.<FragmentSignUpBinding>inflateInternal(inflater, R.layout.fragment_sign_up, root, attachToRoot, component);
  }

  /**
   * Parentless variant: the tree is inflated without layout params and left unattached.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSignUpBinding>inflateInternal(inflater, R.layout.fragment_sign_up, null, false, component);
  }

  /**
   * Binds an already inflated sign-up view tree using the default component.
   */
  public static FragmentSignUpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSignUpBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so `view` must be the root of a tree inflated from the
    // sign-up layout.
    return (FragmentSignUpBinding)bind(component, view, R.layout.fragment_sign_up);
  }
}
