/*
 * Holds references to the three views of the location permission request layout: a LinearLayout
 * root containing a title, a description and a next button. inflate builds the tree from
 * R.layout.fragment_location_permission_request and passes its root to bind. bind looks up each
 * view by id and either returns the holder or throws, naming the first missing id.
 */
package com.quanovia.quanovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quanovia.quanovia.R;

public final class FragmentLocationPermissionRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private: only bind creates instances, after all three lookups have succeeded.
   */
  private FragmentLocationPermissionRequestBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull Button nextButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.nextButton = nextButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocationPermissionRequestBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the result is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationPermissionRequestBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attachment happens below, so bind always
    // receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_location_permission_request, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationPermissionRequestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any failed lookup breaks here, skipping the return; id then still names that view for the
    // message.
    missingId: {
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentLocationPermissionRequestBinding((LinearLayout) rootView,
          descriptionTextView, nextButton, titleTextView);
    }
    // getResourceName turns the numeric id into its resource name for the error, so the exception
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
