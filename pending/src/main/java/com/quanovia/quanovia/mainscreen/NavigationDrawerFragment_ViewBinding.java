/*
 * Wires a NavigationDrawerFragment to views in its layout and later undoes that wiring. The
 * constructor looks up six required views by id and stores them in the target's fields. It then
 * attaches debouncing click listeners to the help and tutorial items, which call the target's
 * onHelpClicked and onTutorialClicked. unbind reverses both steps and may run only once per
 * binding.
 */
package com.quanovia.quanovia.mainscreen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  /**
   * Holds the R.id.et_help view so that unbind can remove its click listener.
   */
  private View view7f0900de;

  /**
   * Holds the R.id.et_tutorial view for the same reason.
   */
  private View view7f0900e9;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is absent or the view has the wrong type. The quoted
    // text names the field in that error.
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.help_list, "field 'helpButton'", LinearLayout.class);
    target.sharePromotionButton = Utils.findRequiredViewAsType(source, R.id.et_promotion, "field 'sharePromotionButton'", TextView.class);
    target.feedbackButton = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'feedbackButton'", TextView.class);
    target.liveChatButton = Utils.findRequiredViewAsType(source, R.id.et_live_chat, "field 'liveChatButton'", TextView.class);
    target.versionNumberButton = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionNumberButton'", TextView.class);
    target.versionNameButton = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionNameButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_help, "method 'onHelpClicked'");
    view7f0900de = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_tutorial, "method 'onTutorialClicked'");
    view7f0900e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTutorialClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // Clearing target first makes a second unbind call fail here instead of clearing the listeners
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpButton = null;
    target.sharePromotionButton = null;
    target.feedbackButton = null;
    target.liveChatButton = null;
    target.versionNumberButton = null;
    target.versionNameButton = null;

    view7f0900de.setOnClickListener(null);
    view7f0900de = null;
    view7f0900e9.setOnClickListener(null);
    view7f0900e9 = null;
  }
}
