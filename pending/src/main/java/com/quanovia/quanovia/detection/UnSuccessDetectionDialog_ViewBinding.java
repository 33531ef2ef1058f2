/*
 * Connects seven views of an UnSuccessDetectionDialog to its fields by resource id and later
 * clears them. The one-argument constructor searches the dialog window's decor view, the
 * two-argument one does the lookups, and unbind nulls the fields and the stored target.
 */
package com.quanovia.quanovia.detection;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class UnSuccessDetectionDialog_ViewBinding implements Unbinder {
  private UnSuccessDetectionDialog target;

  public UnSuccessDetectionDialog_ViewBinding(UnSuccessDetectionDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public UnSuccessDetectionDialog_ViewBinding(UnSuccessDetectionDialog target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent from source or the view is not the requested type,
    // and the message names the field.
    target.scanAgain = Utils.findRequiredViewAsType(source, R.id.scan_again, "field 'scanAgain'", TextView.class);
    target.liveChat = Utils.findRequiredViewAsType(source, R.id.live_chat, "field 'liveChat'", TextView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    UnSuccessDetectionDialog target = this.target;
    // A null target means unbind already ran, so a repeated call is an error rather than a silent
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanAgain = null;
    target.liveChat = null;
    target.body = null;
    target.title = null;
    target.tips = null;
    target.cancel = null;
    target.image = null;
  }
}
