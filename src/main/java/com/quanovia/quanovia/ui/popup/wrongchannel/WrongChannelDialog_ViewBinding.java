/*
 * Connects a WrongChannelDialog to its layout views, including the edit field, sends close-button
 * clicks to onCloseClicked, and releases every reference in unbind.
 */
package com.quanovia.quanovia.ui.popup.wrongchannel;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WrongChannelDialog_ViewBinding implements Unbinder {
  private WrongChannelDialog target;

  private View closeView;

  public WrongChannelDialog_ViewBinding(WrongChannelDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public WrongChannelDialog_ViewBinding(final WrongChannelDialog target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, com.quanovia.quanovia.R.id.body_text, "field 'bodyText'", TextView.class);
    // If no view has this id, or it has the wrong type, the lookup fails here during construction
    // rather than later on first use.
    target.editText = Utils.findRequiredViewAsType(source, com.quanovia.quanovia.R.id.edit_text, "field 'editText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, com.quanovia.quanovia.R.id.close, "field 'close' and method 'onCloseClicked'");
    target.close = Utils.castView(view, com.quanovia.quanovia.R.id.close, "field 'close'", Button.class);
    closeView = view;
    // Clicks go through the debounced wrapper, which ignores further clicks until its reset runs,
    // so a fast double tap reaches onCloseClicked once rather than sending the feedback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }  

  @Override
  public void unbind() {
    WrongChannelDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.bodyText = null;
    target.editText = null;
    target.close = null;

    // The listener is detached before the reference is dropped, so the view no longer calls back
    // into a target whose fields are now null.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
