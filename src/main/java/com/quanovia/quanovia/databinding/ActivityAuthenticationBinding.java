package com.quanovia.quanovia.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.authentication.AuthenticationActivity;

/**
 * Data binding base for the authentication activity layout: the fragment container and the
 * progress spinner shown while a request runs.
 */
public abstract class ActivityAuthenticationBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout progressSpinner;

  @Bindable
  protected AuthenticationActivity mActivity;

  protected ActivityAuthenticationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, FrameLayout progressSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.progressSpinner = progressSpinner;
  }

  public abstract void setActivity(@Nullable AuthenticationActivity activity);

  @Nullable
  public AuthenticationActivity getActivity() {
    return mActivity;
  }
}
