/*
 * Binds the popup's seek bar field to the view with id seek_bar, and clears it again on unbind.
 */
package com.quanovia.quanovia.ui.popup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.ui.views.VerticalSeekBar;

public class BoostVolumePopup_ViewBinding implements Unbinder {
  private BoostVolumePopup target;

  public BoostVolumePopup_ViewBinding(BoostVolumePopup target, View source) {
    this.target = target;

    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", VerticalSeekBar.class);
  }

  @Override
  public void unbind() {
    BoostVolumePopup target = this.target;
    // A second call to unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
  }
}
