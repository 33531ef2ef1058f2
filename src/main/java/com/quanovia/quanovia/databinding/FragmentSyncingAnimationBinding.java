package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.mainscreen.SyncingAnimationFragment;

/**
 * Data binding base for the syncing animation layout: the image, the frame that shrinks over it
 * and the status text; the fragment is the layout's variable.
 */
public abstract class FragmentSyncingAnimationBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout syncingFrame;

  @NonNull
  public final ImageView syncingUnder;

  @NonNull
  public final TextView txtDetectStatus;

  @Bindable
  protected SyncingAnimationFragment mFragment;

  protected FragmentSyncingAnimationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout syncingFrame, ImageView syncingUnder,
      TextView txtDetectStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.syncingFrame = syncingFrame;
    this.syncingUnder = syncingUnder;
    this.txtDetectStatus = txtDetectStatus;
  }

  public abstract void setFragment(@Nullable SyncingAnimationFragment fragment);

  @Nullable
  public SyncingAnimationFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentSyncingAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentSyncingAnimationBinding>inflateInternal(inflater, R.layout.fragment_syncing_animation, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSyncingAnimationBinding bind(@NonNull View view) {
    return (FragmentSyncingAnimationBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_syncing_animation);
  }
}
