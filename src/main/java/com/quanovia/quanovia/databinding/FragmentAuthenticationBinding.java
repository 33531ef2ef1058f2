package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.AuthenticationFragment;

/**
 * Data binding base for the authentication (welcome) layout: the log in, register and try now
 * buttons.
 */
public abstract class FragmentAuthenticationBinding extends ViewDataBinding {
  @NonNull
  public final Button txtLogin;

  @NonNull
  public final Button txtRegister;

  @NonNull
  public final Button txtTrial;

  @Bindable
  protected AuthenticationFragment mFragment;

  @Bindable
  protected AuthenticationActivity mActivity;

  protected FragmentAuthenticationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button txtLogin, Button txtRegister, Button txtTrial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.txtLogin = txtLogin;
    this.txtRegister = txtRegister;
    this.txtTrial = txtTrial;
  }

  public abstract void setFragment(@Nullable AuthenticationFragment fragment);

  @Nullable
  public AuthenticationFragment getFragment() {
    return mFragment;
  }

  public abstract void setActivity(@Nullable AuthenticationActivity activity);

  @Nullable
  public AuthenticationActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static FragmentAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentAuthenticationBinding>inflateInternal(inflater, R.layout.fragment_authentication, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentAuthenticationBinding bind(@NonNull View view) {
    return (FragmentAuthenticationBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_authentication);
  }
}
