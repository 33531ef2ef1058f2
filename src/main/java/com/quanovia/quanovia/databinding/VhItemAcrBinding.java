/*
 * Holds typed references to the three views of the vh_item_acr layout: two text views for channel
 * and program names and a quick-tune image. Inflation always ends in bind, which looks the
 * children up in a fixed order and stops at the first one missing, throwing a NullPointerException
 * that names it. A binding is built only when all three exist.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

public final class VhItemAcrBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView channelNameTextView;

  @NonNull
  public final AppCompatImageView imageViewPlayQuickTune;

  @NonNull
  public final TextView programNameTextView;

  private VhItemAcrBinding(@NonNull FrameLayout rootView, @NonNull TextView channelNameTextView,
      @NonNull AppCompatImageView imageViewPlayQuickTune, @NonNull TextView programNameTextView) {
    this.rootView = rootView;
    this.channelNameTextView = channelNameTextView;
    this.imageViewPlayQuickTune = imageViewPlayQuickTune;
    this.programNameTextView = programNameTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhItemAcrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VhItemAcrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params derived from
    // that parent; attaching is a separate addView, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.vh_item_acr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhItemAcrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup, so after a break it holds the first missing child. For
    // example, if the channel name view is found but the quick-tune image is not, the message
    // carries the name of image_view_play_quick_tune in the package:type/entry form that
    // getResourceName returns.
    missingId: {
      id = R.id.channelNameTextView;
      TextView channelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameTextView == null) {
        break missingId;
      }

      id = R.id.image_view_play_quick_tune;
      AppCompatImageView imageViewPlayQuickTune = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPlayQuickTune == null) {
        break missingId;
      }

      id = R.id.programNameTextView;
      TextView programNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (programNameTextView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout's root must be one or this throws
      // ClassCastException.
      return new VhItemAcrBinding((FrameLayout) rootView, channelNameTextView, imageViewPlayQuickTune,
          programNameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
