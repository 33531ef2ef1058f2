package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.mainscreen.ProfileFragment;

/**
 * Data binding base for the profile layout: the user picture, the editable settings list, the
 * loading spinner and the logout button; the fragment is the layout's variable.
 */
public abstract class FragmentProfileBinding extends ViewDataBinding {
  @NonNull
  public final TextView logoutButton;

  @NonNull
  public final ListView profileSettingsList;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final ImageView userImage;

  @Bindable
  protected ProfileFragment mFragment;

  protected FragmentProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView logoutButton, ListView profileSettingsList, ProgressBar progressLoading,
      ImageView userImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logoutButton = logoutButton;
    this.profileSettingsList = profileSettingsList;
    this.progressLoading = progressLoading;
    this.userImage = userImage;
  }

  public abstract void setFragment(@Nullable ProfileFragment fragment);

  @Nullable
  public ProfileFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentProfileBinding>inflateInternal(inflater, R.layout.fragment_profile, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentProfileBinding bind(@NonNull View view) {
    return (FragmentProfileBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_profile);
  }
}
