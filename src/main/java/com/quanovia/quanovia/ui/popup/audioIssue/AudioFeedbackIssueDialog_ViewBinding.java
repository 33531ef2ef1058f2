/*
 * Connects AudioFeedbackIssueDialog's fields and click methods to views found under a root view,
 * and the one-argument constructor uses the dialog window's decor view as that root. Every lookup
 * throws if its id is missing. The not_now and submit views get debouncing listeners that call
 * onNotNowClicked and onSubmitClicked, and unbind undoes all of this once.
 */
package com.quanovia.quanovia.ui.popup.audioIssue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class AudioFeedbackIssueDialog_ViewBinding implements Unbinder {
  private AudioFeedbackIssueDialog target;

  private View view7f0901d3;

  private View view7f090251;

  public AudioFeedbackIssueDialog_ViewBinding(AudioFeedbackIssueDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public AudioFeedbackIssueDialog_ViewBinding(final AudioFeedbackIssueDialog target,
      View source) {
    this.target = target;

    View view;
    target.checkBoxesLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_audio_issues, "field 'checkBoxesLinearLayout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.body_text, "field 'bodyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.not_now, "field 'notNow' and method 'onNotNowClicked'");
    target.notNow = Utils.castView(view, R.id.not_now, "field 'notNow'", Button.class);
    // The view is kept so unbind can detach its listener later.
    view7f0901d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNowClicked();
      }
    });
    // Submit is looked up only for its click, because the dialog has no field for it, and it is
    // kept in view7f090251 so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.submit, "method 'onSubmitClicked'");
    view7f090251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AudioFeedbackIssueDialog target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxesLinearLayout = null;
    target.title = null;
    target.bodyText = null;
    target.notNow = null;

    view7f0901d3.setOnClickListener(null);
    view7f0901d3 = null;
    view7f090251.setOnClickListener(null);
    view7f090251 = null;
  }
}
