/*
 * Connects AudioFeedbackRatingDialog's fields and click methods to views found under a root view,
 * and the one-argument constructor uses the dialog window's decor view as that root. The rate
 * label, rating bar, title, body and both buttons are assigned, and not_now and submit get
 * debouncing listeners that call onNotNowClicked and onSubmitClicked. unbind clears the fields and
 * listeners exactly once.
 */
package com.quanovia.quanovia.ui.popup.audiofeedback;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class AudioFeedbackRatingDialog_ViewBinding implements Unbinder {
  private AudioFeedbackRatingDialog target;

  private View view7f0901d3;

  private View view7f090251;

  public AudioFeedbackRatingDialog_ViewBinding(AudioFeedbackRatingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public AudioFeedbackRatingDialog_ViewBinding(final AudioFeedbackRatingDialog target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing under the root or the view has a different
    // type.
    target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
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
    // Submit is both a field and a click target here, so one lookup serves the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onSubmitClicked'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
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
    AudioFeedbackRatingDialog target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateText = null;
    target.ratingBar = null;
    target.title = null;
    target.bodyText = null;
    target.notNow = null;
    target.submit = null;

    view7f0901d3.setOnClickListener(null);
    view7f0901d3 = null;
    view7f090251.setOnClickListener(null);
    view7f090251 = null;
  }
}
