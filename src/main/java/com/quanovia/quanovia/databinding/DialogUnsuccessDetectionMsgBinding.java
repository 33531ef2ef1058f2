package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

/**
 * View binding of dialog_unsuccess_detection_msg: the failure image and texts and the five action buttons.
 */
public final class DialogUnsuccessDetectionMsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView availableChannels;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView checkQuicktune;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final TextView scanAgain;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView title;

  private DialogUnsuccessDetectionMsgBinding(@NonNull LinearLayout rootView,
      @NonNull TextView availableChannels,
      @NonNull TextView body,
      @NonNull TextView cancel,
      @NonNull TextView checkQuicktune,
      @NonNull AppCompatImageView image,
      @NonNull TextView scanAgain,
      @NonNull TextView tips,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.availableChannels = availableChannels;
    this.body = body;
    this.cancel = cancel;
    this.checkQuicktune = checkQuicktune;
    this.image = image;
    this.scanAgain = scanAgain;
    this.tips = tips;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnsuccessDetectionMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUnsuccessDetectionMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_unsuccess_detection_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUnsuccessDetectionMsgBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.available_channels;
      TextView availableChannels = ViewBindings.findChildViewById(rootView, id);
      if (availableChannels == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.check_quicktune;
      TextView checkQuicktune = ViewBindings.findChildViewById(rootView, id);
      if (checkQuicktune == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.scan_again;
      TextView scanAgain = ViewBindings.findChildViewById(rootView, id);
      if (scanAgain == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogUnsuccessDetectionMsgBinding((LinearLayout) rootView, availableChannels, body, cancel, checkQuicktune, image, scanAgain, tips, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
