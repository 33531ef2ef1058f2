/*
 * Wires a ThanksDialog to its layout. The constructor looks up the title, body and close views
 * under the given root, stores them in the dialog's fields and routes close-button clicks to
 * onCloseClicked. unbind clears those references again.
 */
package com.quanovia.quanovia.ui.popup.thanksdialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ThanksDialog_ViewBinding implements Unbinder {
  private ThanksDialog target;

  private View closeView;

  public ThanksDialog_ViewBinding(ThanksDialog target) {
    // Uses the dialog window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ThanksDialog_ViewBinding(final ThanksDialog target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, com.quanovia.quanovia.R.id.body_text, "field 'bodyText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, com.quanovia.quanovia.R.id.close, "field 'close' and method 'onCloseClicked'");
    target.close = Utils.castView(view, com.quanovia.quanovia.R.id.close, "field 'close'", Button.class);
    closeView = view;
    // The debouncing listener ignores further clicks until its reset runs on the main thread, so a
    // burst of taps normally reaches onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ThanksDialog target = this.target;
    // A second unbind throws instead of passing silently, because the first call sets target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.bodyText = null;
    target.close = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
