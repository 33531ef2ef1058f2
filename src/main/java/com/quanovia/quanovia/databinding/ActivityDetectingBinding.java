package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quanovia.quanovia.R;

/**
 * Data-binding base for the detecting activity layout: the drawer that is the root and the frame
 * that hosts the detection fragment.
 */
public abstract class ActivityDetectingBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flMainContainer;

  protected ActivityDetectingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, FrameLayout flMainContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.flMainContainer = flMainContainer;
  }

  @NonNull
  public static ActivityDetectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDetectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDetectingBinding>inflateInternal(inflater, R.layout.activity_detecting, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDetectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDetectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityDetectingBinding>inflateInternal(inflater, R.layout.activity_detecting, null, false, component);
  }

  public static ActivityDetectingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDetectingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDetectingBinding)bind(component, view, R.layout.activity_detecting);
  }
}
