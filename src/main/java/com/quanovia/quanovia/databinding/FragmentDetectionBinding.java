/*
 * Declares the data-binding holder for the detection layout: four public view fields plus static
 * factories that inflate or bind R.layout.fragment_detection. Each factory funnels into
 * ViewDataBinding's inflateInternal or bind with a binding component. The component is
 * DataBindingUtil's default unless one is passed explicitly. A subclass such as
 * FragmentDetectionBindingImpl implements the rebinding.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.quanovia.quanovia.R;

public abstract class FragmentDetectionBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LottieAnimationView syncAnimation;

  @NonNull
  public final RelativeLayout syncContainer;

  @NonNull
  public final TextView syncStatusText;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks; the four
   * views are assigned once here.
   */
  protected FragmentDetectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, LottieAnimationView syncAnimation, RelativeLayout syncContainer,
      TextView syncStatusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.syncAnimation = syncAnimation;
    this.syncContainer = syncContainer;
    this.syncStatusText = syncStatusText;
  }

  @NonNull
  public static FragmentDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; the overload that takes an explicit component is
    // deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDetectionBinding>inflateInternal(inflater, R.layout.fragment_detection, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToRoot false, again using the
    // default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDetectionBinding>inflateInternal(inflater, R.layout.fragment_detection, null, false, component);
  }

  /**
   * Attaches a binding to an already inflated view instead of inflating a new one.
   */
  public static FragmentDetectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDetectionBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id so the base bind can pick the binding for fragment_detection, then
    // casts the result to this abstract type.
    return (FragmentDetectionBinding)bind(component, view, R.layout.fragment_detection);
  }
}
