package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.authentication.AuthenticationActivity;
import com.quanovia.quanovia.authentication.SignInFragment;

/**
 * Data binding base for the sign-in layout: email and password fields bound both ways to the
 * fragment, the sign-in button, the forgot-password link and the back button.
 */
public abstract class FragmentSigninBinding extends ViewDataBinding {
  @NonNull
  public final Button actionSignin;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView forgotPass;

  @NonNull
  public final EditText password;

  @Bindable
  protected SignInFragment mFragment;

  @Bindable
  protected AuthenticationActivity mActivity;

  protected FragmentSigninBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionSignin, ImageView backButton, EditText email, TextView forgotPass,
      EditText password) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionSignin = actionSignin;
    this.backButton = backButton;
    this.email = email;
    this.forgotPass = forgotPass;
    this.password = password;
  }

  public abstract void setFragment(@Nullable SignInFragment fragment);

  @Nullable
  public SignInFragment getFragment() {
    return mFragment;
  }

  public abstract void setActivity(@Nullable AuthenticationActivity activity);

  @Nullable
  public AuthenticationActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentSigninBinding>inflateInternal(inflater, R.layout.fragment_signin, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSigninBinding bind(@NonNull View view) {
    return (FragmentSigninBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_signin);
  }
}
