/*
 * Holds typed references to the views of the user_image layout. Either inflate method builds the
 * view tree and passes it to bind, which finds the one required ImageView by ID and pairs it with
 * the root FrameLayout. A missing child ends in a NullPointerException naming its resource, and a
 * root of another type fails the cast.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

public final class UserImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView userImage;

  private UserImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout params from it, but
    // attaching is always done by the explicit addView below, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.user_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.user_image;
      // If user_image is absent from rootView's subtree, the break skips the return and goes to
      // the throw, with id still holding the ID that was looked for.
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      return new UserImageBinding((FrameLayout) rootView, userImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
