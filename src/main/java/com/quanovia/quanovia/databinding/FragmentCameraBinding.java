/*
 * Holds direct references to the nineteen named views of the camera layout, which is rooted at a
 * ConstraintLayout. The inflate methods build the view tree from R.layout.fragment_camera and pass
 * its root to bind. bind looks up each required view by id in a fixed order and either builds the
 * holder or throws, naming the first id it could not find. Callers then use the public final
 * fields and getRoot instead of repeating lookups.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ui.views.VerticalSeekBar;
import com.quanovia.quanovia.vision.camera.RectView;

public final class FragmentCameraBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is final and non-null, because bind constructs the holder only after
   * every lookup has succeeded.
   */
  @NonNull
  public final ImageView aeqweqweqew;

  /**
   * RectView and VerticalSeekBar are app view classes; the layout must declare these exact types
   * for the lookups in bind to succeed.
   */
  @NonNull
  public final RectView cameraAnimationView;

  @NonNull
  public final RelativeLayout cameraContainer;

  @NonNull
  public final ImageView centerCircle;

  /**
   * CircularProgressBar comes from a separate library, so that library has to be present for the
   * layout to inflate.
   */
  @NonNull
  public final CircularProgressBar circularProgressBar;

  @NonNull
  public final TextView isReadyForScan;

  @NonNull
  public final TextView liveDetectionChannelName;

  @NonNull
  public final TextView liveDetectionWrongChannel;

  @NonNull
  public final TextView permissionSubtitle;

  @NonNull
  public final TextView permissionTitle;

  @NonNull
  public final TextView permissionTurnOnButton;

  @NonNull
  public final RelativeLayout permissionView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView textTapToScan;

  @NonNull
  public final LinearLayout userChannelFilteredList;

  @NonNull
  public final EditText userChannelNameEdit;

  @NonNull
  public final RelativeLayout userChannelNameInputRootLayout;

  /**
   * A nested ConstraintLayout, distinct from the root held in rootView.
   */
  @NonNull
  public final ConstraintLayout userChannelOverlayLayout;

  @NonNull
  public final VerticalSeekBar zoomSeekBar;

  /**
   * Private: instances come only from bind, which passes every argument non-null.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView aeqweqweqew, @NonNull RectView cameraAnimationView,
      @NonNull RelativeLayout cameraContainer, @NonNull ImageView centerCircle,
      @NonNull CircularProgressBar circularProgressBar, @NonNull TextView isReadyForScan,
      @NonNull TextView liveDetectionChannelName, @NonNull TextView liveDetectionWrongChannel,
      @NonNull TextView permissionSubtitle, @NonNull TextView permissionTitle,
      @NonNull TextView permissionTurnOnButton, @NonNull RelativeLayout permissionView,
      @NonNull ImageView scanButton, @NonNull TextView textTapToScan,
      @NonNull LinearLayout userChannelFilteredList, @NonNull EditText userChannelNameEdit,
      @NonNull RelativeLayout userChannelNameInputRootLayout,
      @NonNull ConstraintLayout userChannelOverlayLayout, @NonNull VerticalSeekBar zoomSeekBar) {
    this.rootView = rootView;
    this.aeqweqweqew = aeqweqweqew;
    this.cameraAnimationView = cameraAnimationView;
    this.cameraContainer = cameraContainer;
    this.centerCircle = centerCircle;
    this.circularProgressBar = circularProgressBar;
    this.isReadyForScan = isReadyForScan;
    this.liveDetectionChannelName = liveDetectionChannelName;
    this.liveDetectionWrongChannel = liveDetectionWrongChannel;
    this.permissionSubtitle = permissionSubtitle;
    this.permissionTitle = permissionTitle;
    this.permissionTurnOnButton = permissionTurnOnButton;
    this.permissionView = permissionView;
    this.scanButton = scanButton;
    this.textTapToScan = textTapToScan;
    this.userChannelFilteredList = userChannelFilteredList;
    this.userChannelNameEdit = userChannelNameEdit;
    this.userChannelNameInputRootLayout = userChannelNameInputRootLayout;
    this.userChannelOverlayLayout = userChannelOverlayLayout;
    this.zoomSeekBar = zoomSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout's root params are not resolved against any
    // container and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. parent is passed only so
    // the root's layout params are resolved against it. The view is added by hand below, so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and falling through to the
    // throw with id still set to the missing view.
    missingId: {
      id = R.id.aeqweqweqew;
      // findChildViewById is generic, so the type comes from the assignment; a view found under
      // the id but of another type raises ClassCastException rather than the missing-view error.
      ImageView aeqweqweqew = ViewBindings.findChildViewById(rootView, id);
      if (aeqweqweqew == null) {
        break missingId;
      }

      id = R.id.cameraAnimationView;
      RectView cameraAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (cameraAnimationView == null) {
        break missingId;
      }

      id = R.id.cameraContainer;
      RelativeLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      // Lookups run in this order, so when several views are missing the error names the earliest,
      // for example center_circle before is_ready_for_scan.
      id = R.id.center_circle;
      ImageView centerCircle = ViewBindings.findChildViewById(rootView, id);
      if (centerCircle == null) {
        break missingId;
      }

      id = R.id.circularProgressBar;
      CircularProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.is_ready_for_scan;
      TextView isReadyForScan = ViewBindings.findChildViewById(rootView, id);
      if (isReadyForScan == null) {
        break missingId;
      }

      id = R.id.live_detection_channel_name;
      TextView liveDetectionChannelName = ViewBindings.findChildViewById(rootView, id);
      if (liveDetectionChannelName == null) {
        break missingId;
      }

      id = R.id.live_detection_wrong_channel;
      TextView liveDetectionWrongChannel = ViewBindings.findChildViewById(rootView, id);
      if (liveDetectionWrongChannel == null) {
        break missingId;
      }

      id = R.id.permission_subtitle;
      TextView permissionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionSubtitle == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      id = R.id.permissionTurnOnButton;
      TextView permissionTurnOnButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionTurnOnButton == null) {
        break missingId;
      }

      id = R.id.permissionView;
      RelativeLayout permissionView = ViewBindings.findChildViewById(rootView, id);
      if (permissionView == null) {
        break missingId;
      }

      id = R.id.scanButton;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.text_tap_to_scan;
      TextView textTapToScan = ViewBindings.findChildViewById(rootView, id);
      if (textTapToScan == null) {
        break missingId;
      }

      id = R.id.user_channel_filtered_list;
      LinearLayout userChannelFilteredList = ViewBindings.findChildViewById(rootView, id);
      if (userChannelFilteredList == null) {
        break missingId;
      }

      id = R.id.user_channel_name_edit;
      EditText userChannelNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (userChannelNameEdit == null) {
        break missingId;
      }

      id = R.id.user_channel_name_input_root_layout;
      RelativeLayout userChannelNameInputRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (userChannelNameInputRootLayout == null) {
        break missingId;
      }

      id = R.id.user_channel_overlay_layout;
      ConstraintLayout userChannelOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (userChannelOverlayLayout == null) {
        break missingId;
      }

      id = R.id.zoomSeekBar;
      VerticalSeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomSeekBar == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new FragmentCameraBinding((ConstraintLayout) rootView, aeqweqweqew,
          cameraAnimationView, cameraContainer, centerCircle, circularProgressBar, isReadyForScan,
          liveDetectionChannelName, liveDetectionWrongChannel, permissionSubtitle, permissionTitle,
          permissionTurnOnButton, permissionView, scanButton, textTapToScan, userChannelFilteredList,
          userChannelNameEdit, userChannelNameInputRootLayout, userChannelOverlayLayout,
          zoomSeekBar);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with NullPointerException instead of returning a partly filled
    // holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
