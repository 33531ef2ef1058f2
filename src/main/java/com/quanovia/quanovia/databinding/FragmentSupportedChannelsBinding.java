package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.scaffold.SupportChannelFragment;

/**
 * Data binding base for the supported channels layout: the description, the search field and the
 * channel list; the fragment is the layout's variable.
 */
public abstract class FragmentSupportedChannelsBinding extends ViewDataBinding {
  @NonNull
  public final SearchView channelSearch;

  @NonNull
  public final ListView listChannels;

  @NonNull
  public final TextView textviewSuppotredChannels;

  @Bindable
  protected SupportChannelFragment mFragment;

  protected FragmentSupportedChannelsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SearchView channelSearch, ListView listChannels,
      TextView textviewSuppotredChannels) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelSearch = channelSearch;
    this.listChannels = listChannels;
    this.textviewSuppotredChannels = textviewSuppotredChannels;
  }

  public abstract void setFragment(@Nullable SupportChannelFragment fragment);

  @Nullable
  public SupportChannelFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static FragmentSupportedChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentSupportedChannelsBinding>inflateInternal(inflater, R.layout.fragment_supported_channels, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSupportedChannelsBinding bind(@NonNull View view) {
    return (FragmentSupportedChannelsBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_supported_channels);
  }
}
