package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

/**
 * View binding of fragment_alternative_channels: title, close button, channel list and load-more button.
 */
public final class FragmentAlternativeChannelsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alternativeChannelTitleTextView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView loadMoreButton;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentAlternativeChannelsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alternativeChannelTitleTextView,
      @NonNull ImageView closeButton,
      @NonNull TextView loadMoreButton,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.alternativeChannelTitleTextView = alternativeChannelTitleTextView;
    this.closeButton = closeButton;
    this.loadMoreButton = loadMoreButton;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlternativeChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlternativeChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alternative_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlternativeChannelsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.alternativeChannelTitleTextView;
      TextView alternativeChannelTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (alternativeChannelTitleTextView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loadMoreButton;
      TextView loadMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentAlternativeChannelsBinding((LinearLayout) rootView, alternativeChannelTitleTextView, closeButton, loadMoreButton, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
