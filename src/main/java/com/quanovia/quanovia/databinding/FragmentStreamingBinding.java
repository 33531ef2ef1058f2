package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.player.PlayerActivityViewModel;
import com.quanovia.quanovia.player.PlayerFragment;

/**
 * Data binding base for the player layout: the player controls (Compose) above the TV guide list.
 */
public abstract class FragmentStreamingBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView playerControls;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected PlayerActivityViewModel mStreamingViewModel;

  @Bindable
  protected PlayerFragment mFragment;

  protected FragmentStreamingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView playerControls, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerControls = playerControls;
    this.recyclerView = recyclerView;
  }

  public abstract void setStreamingViewModel(@Nullable PlayerActivityViewModel streamingViewModel);

  @Nullable
  public PlayerActivityViewModel getStreamingViewModel() {
    return mStreamingViewModel;
  }

  public abstract void setFragment(@Nullable PlayerFragment fragment);

  @Nullable
  public PlayerFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentStreamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentStreamingBinding>inflateInternal(inflater, R.layout.fragment_streaming, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentStreamingBinding bind(@NonNull View view) {
    return (FragmentStreamingBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_streaming);
  }
}
