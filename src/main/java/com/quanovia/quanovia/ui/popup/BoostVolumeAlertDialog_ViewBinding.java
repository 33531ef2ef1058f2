/*
 * Wires the alert dialog's cancel and "don't show" views to its click methods; unbind detaches
 * both listeners and clears the references.
 */
package com.quanovia.quanovia.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class BoostVolumeAlertDialog_ViewBinding implements Unbinder {
  private BoostVolumeAlertDialog target;

  private View view2131296378;

  private View view2131296459;

  public BoostVolumeAlertDialog_ViewBinding(BoostVolumeAlertDialog target) {
    // Uses the window's decor view as the root, so the dialog's window and content must already
    // exist.
    this(target, target.getWindow().getDecorView());
  }

  public BoostVolumeAlertDialog_ViewBinding(final BoostVolumeAlertDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCacledClicked'");
    view2131296378 = view;
    // The debouncing listener drops clicks that arrive right after one it just handled, so a
    // double tap doesn't open the popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCacledClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dontShow, "method 'onDontShowClicked'");
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDontShowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296378.setOnClickListener(null);
    view2131296378 = null;
    view2131296459.setOnClickListener(null);
    view2131296459 = null;
  }
}
