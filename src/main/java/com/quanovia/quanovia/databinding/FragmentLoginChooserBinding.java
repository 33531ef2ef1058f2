/*
 * Declares the binding type for the login chooser layout: three TextViews plus two bindable
 * variables, a WelcomeFragment and a LoginActivity, whose setters a concrete subclass supplies.
 * The static inflate and bind methods build an instance from R.layout.fragment_login_chooser,
 * either by inflating the layout or by wrapping a view already inflated. Overloads without a
 * component use DataBindingUtil's default one.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.loginfragments.LoginActivity;
import com.quanovia.quanovia.loginfragments.WelcomeFragment;

public abstract class FragmentLoginChooserBinding extends ViewDataBinding {
  @NonNull
  public final TextView txtLogin;

  @NonNull
  public final TextView txtRegister;

  @NonNull
  public final TextView txtTrial;

  @Bindable
  protected WelcomeFragment mFragment;

  @Bindable
  protected LoginActivity mActivity;

  protected FragmentLoginChooserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView txtLogin, TextView txtRegister, TextView txtTrial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtLogin = txtLogin;
    this.txtRegister = txtRegister;
    this.txtTrial = txtTrial;
  }

  /**
   * Abstract so the subclass can store the value and schedule a rebind; getFragment only returns
   * what was stored.
   */
  public abstract void setFragment(@Nullable WelcomeFragment fragment);

  @Nullable
  public WelcomeFragment getFragment() {
    return mFragment;
  }

  public abstract void setActivity(@Nullable LoginActivity activity);

  @Nullable
  public LoginActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static FragmentLoginChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
    // binding made for it.
    return ViewDataBinding.<FragmentLoginChooserBinding>inflateInternal(inflater, R.layout.fragment_login_chooser, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the root view itself.
    return ViewDataBinding.<FragmentLoginChooserBinding>inflateInternal(inflater, R.layout.fragment_login_chooser, null, false, component);
  }

  public static FragmentLoginChooserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginChooserBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding the base bind creates for this layout to this type.
    return (FragmentLoginChooserBinding)bind(component, view, R.layout.fragment_login_chooser);
  }
}
