package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.mainscreen.HomeActivityViewModel;
import com.quanovia.quanovia.mainscreen.HomeFragment;

/**
 * Data binding base for the home (listen) layout: the channel title, the TV guide list and the
 * sync controls, bound to a HomeFragment and a HomeActivityViewModel.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView backward;

  @NonNull
  public final android.widget.ImageView boostVolume;

  @NonNull
  public final android.widget.ImageView boostVolumeBar;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout bottomControlsConstraint;

  @NonNull
  public final android.widget.LinearLayout bottomControlsMaximized;

  @NonNull
  public final android.widget.FrameLayout bottomControlsMinimized;

  @NonNull
  public final android.widget.ImageView btnMaximize;

  @NonNull
  public final android.widget.Button buttonMaximize;

  @NonNull
  public final android.widget.ImageView forward;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline guideline;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline guideline2;

  @NonNull
  public final android.widget.ImageView imgShare;

  @NonNull
  public final android.widget.LinearLayout linearChannelNameDescription;

  @NonNull
  public final android.widget.RelativeLayout linearLayout;

  @NonNull
  public final android.widget.LinearLayout minMaxContainer;

  @NonNull
  public final android.widget.LinearLayout nonLeniar;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @NonNull
  public final android.widget.ImageView stop;

  @NonNull
  public final android.widget.ImageView stopMinimized;

  @NonNull
  public final android.widget.TextView textView3;

  @NonNull
  public final android.widget.ToggleButton toggleMute;

  @NonNull
  public final android.widget.ToggleButton toggleMuteMinimized;

  @NonNull
  public final android.view.View tunerPointer;

  @NonNull
  public final android.widget.TextView txtChannelDescription;

  @NonNull
  public final android.widget.TextView txtChannelTitle;

  /**
   * The curated tweet feed (twitterUtilPackage.TwitterUtil) binds these; they carry no binding
   * expressions, so the binding finds them by id in the layout.
   */
  public final android.widget.LinearLayout llTwitterFeedLoading;

  public final androidx.recyclerview.widget.RecyclerView twitterFeedContainer;

  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout twitterFeedRefresh;

  @Bindable
  protected HomeFragment mFragment;

  @Bindable
  protected HomeActivityViewModel mHomeViewModel;

  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView backward,
      android.widget.ImageView boostVolume,
      android.widget.ImageView boostVolumeBar,
      androidx.constraintlayout.widget.ConstraintLayout bottomControlsConstraint,
      android.widget.LinearLayout bottomControlsMaximized,
      android.widget.FrameLayout bottomControlsMinimized,
      android.widget.ImageView btnMaximize,
      android.widget.Button buttonMaximize,
      android.widget.ImageView forward,
      androidx.constraintlayout.widget.Guideline guideline,
      androidx.constraintlayout.widget.Guideline guideline2,
      android.widget.ImageView imgShare,
      android.widget.LinearLayout linearChannelNameDescription,
      android.widget.RelativeLayout linearLayout,
      android.widget.LinearLayout minMaxContainer,
      android.widget.LinearLayout nonLeniar,
      androidx.recyclerview.widget.RecyclerView recyclerView,
      android.widget.ImageView stop,
      android.widget.ImageView stopMinimized,
      android.widget.TextView textView3,
      android.widget.ToggleButton toggleMute,
      android.widget.ToggleButton toggleMuteMinimized,
      android.view.View tunerPointer,
      android.widget.TextView txtChannelDescription,
      android.widget.TextView txtChannelTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llTwitterFeedLoading = _root.findViewById(com.quanovia.quanovia.R.id.ll_twitter_feed_loading);
    this.twitterFeedContainer = _root.findViewById(com.quanovia.quanovia.R.id.twitter_feed_container);
    this.twitterFeedRefresh = _root.findViewById(com.quanovia.quanovia.R.id.twitter_feed_refresh);
    this.backward = backward;
    this.boostVolume = boostVolume;
    this.boostVolumeBar = boostVolumeBar;
    this.bottomControlsConstraint = bottomControlsConstraint;
    this.bottomControlsMaximized = bottomControlsMaximized;
    this.bottomControlsMinimized = bottomControlsMinimized;
    this.btnMaximize = btnMaximize;
    this.buttonMaximize = buttonMaximize;
    this.forward = forward;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.imgShare = imgShare;
    this.linearChannelNameDescription = linearChannelNameDescription;
    this.linearLayout = linearLayout;
    this.minMaxContainer = minMaxContainer;
    this.nonLeniar = nonLeniar;
    this.recyclerView = recyclerView;
    this.stop = stop;
    this.stopMinimized = stopMinimized;
    this.textView3 = textView3;
    this.toggleMute = toggleMute;
    this.toggleMuteMinimized = toggleMuteMinimized;
    this.tunerPointer = tunerPointer;
    this.txtChannelDescription = txtChannelDescription;
    this.txtChannelTitle = txtChannelTitle;
  }

  public abstract void setFragment(@Nullable HomeFragment fragment);

  @Nullable
  public HomeFragment getFragment() {
    return mFragment;
  }

  public abstract void setHomeViewModel(@Nullable HomeActivityViewModel homeViewModel);

  @Nullable
  public HomeActivityViewModel getHomeViewModel() {
    return mHomeViewModel;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    return (FragmentHomeBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home);
  }
}
