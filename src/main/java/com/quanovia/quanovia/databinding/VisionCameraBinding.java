/*
 * Wraps the vision_camera layout, whose root is a CameraView with no child views bound. bind only
 * checks for null and casts the root, so a layout whose root is not a CameraView fails with
 * ClassCastException at bind time.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.vision.camera.CameraView;

public final class VisionCameraBinding implements ViewBinding {
  @NonNull
  private final CameraView rootView;

  private VisionCameraBinding(@NonNull CameraView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static VisionCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisionCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, not by the inflater, so attachToParent true must
    // come with a non-null parent.
    View root = inflater.inflate(R.layout.vision_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisionCameraBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new VisionCameraBinding((CameraView) rootView);
  }
}
