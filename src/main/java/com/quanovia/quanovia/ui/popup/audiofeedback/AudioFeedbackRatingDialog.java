/*
 * Shows a star-rating dialog whose rating changes and button clicks go to
 * AudioFeedbackRatingPresenter, which updates the label and submit state here and picks the next
 * step. A rating below five opens AudioFeedbackIssueDialog with the score and session id. A five
 * leads to a thanks dialog after the presenter sends the score. Texts are set from remote config
 * in the constructor and again on show, and showing also logs a screen event and removes a pending
 * message.
 */
package com.quanovia.quanovia.ui.popup.audiofeedback;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.network.MessageManager;
import com.quanovia.quanovia.ui.popup.audioIssue.AudioFeedbackIssueDialog;
import com.quanovia.quanovia.ui.popup.thanksdialog.ThanksDialog;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import timber.log.Timber;

public class AudioFeedbackRatingDialog extends AlertDialog implements AudioFeedbackRatingView {
  private final Context context;
  private final AudioFeedbackRatingPresenter presenter;

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.body_text)
  TextView bodyText;

  @BindView(R.id.not_now)
  Button notNow;

  @BindView(R.id.submit)
  Button submit;

  @BindView(R.id.rating_bar)
  RatingBar ratingBar;

  @BindView(R.id.rate_text)
  TextView rateText;

  public AudioFeedbackRatingDialog(Context context) {
    super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.context = context;
    setCanceledOnTouchOutside(false);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_audio_feedback, null);
    ButterKnife.bind(this, view);
    setView(view);

    presenter = new AudioFeedbackRatingPresenter(this, DataManager.INSTANCE);
    presenter.getTextsRemoteConfig();
    // The listener is attached only after the presenter exists, because every change goes straight
    // to it.
    ratingBar.setOnRatingBarChangeListener(new OnRatingChanged());
  }

  public void setSessionId(String sessionId) {
    presenter.setSessionId(sessionId);
  }


  public void updateRatingText(String rateText) {
    this.rateText.setText(rateText);
  }

  public void showAudioIssueDialog(int ratingScore, String sessionId) {
    AudioFeedbackIssueDialog dialog = new AudioFeedbackIssueDialog(context);
    dialog.setRatingScore(ratingScore);
    dialog.setSessionId(sessionId);
    // The setters run before show so the issue dialog's screen event already has the session id.
    // This path always marks the report as a first session.
    dialog.setFirstSession(true);
    dialog.show();
  }

  public void showThanksDialog() {
    new ThanksDialog(context, presenter.getSessionId(), ratingBar.getNumStars(), null, null).show();
  }

  public void updateTexts(String title, String body, String notNow, String submit) {
    bodyText.setText(body);
    this.title.setText(title);
    this.submit.setText(submit);
    this.notNow.setText(notNow);
  }

  /**
   * A disabled submit button is dimmed to 40% opacity, and the presenter also ignores submit while
   * its own flag is off.
   */
  public void submitButtonEnabled(boolean enabled) {
    if(enabled){
      submit.setAlpha(1);
      submit.setEnabled(true);
    }else{
      submit.setAlpha(0.4f);
      submit.setEnabled(false);
    }  }

  @OnClick(R.id.not_now)
  void onNotNowClicked() {
    presenter.onNotNowClicked();
  }

  @OnClick(R.id.submit)
  void onSubmitClicked() {
    presenter.onSubmitClicked();
  }

  private class OnRatingChanged implements RatingBar.OnRatingBarChangeListener {
    @Override public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
      // Adding 0.2 before rounding makes any value from 2.3 up count as 3: 2.3 becomes 2.5, which
      // Math.round rounds up, while 2.2 becomes 2.4 and stays 2. A rating of 0 stays 0 and
      // disables submit. fromUser is not checked, so changes made in code are handled too.
      int roundedRating = (int) Math.round(rating + 0.2);
      presenter.onRatingChanged(roundedRating);
    }
  }

  /**
   * localizeUi runs after show() and sets the rating texts again, as the remote config has them
   * now.
   */
  @Override public void show(){
    super.show();
    localizeUi();
    Bundle bundle = new Bundle();
    bundle.putString("session_id", presenter.getSessionId());
    EventUtils.logEvent("audio_feedback_rating_screen", bundle);

    // Removing the message is wrapped so that a failure is logged and reported to Crashlytics
    // rather than breaking a show that has already happened.
    try{
      MessageManager.getInstance().removeMessage("audio_feedback");

    } catch (Exception e){
      Timber.e(e);
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  private void localizeUi() {
    title.setText(FirebaseCfg.getString("asset_audio_feedback_rating_title_text"));
    bodyText.setText(FirebaseCfg.getString("asset_audio_feedback_rating_body_text"));
    notNow.setText(FirebaseCfg.getString("asset_audio_feedback_rating_cancel_text"));
    submit.setText(FirebaseCfg.getString("asset_audio_feedback_rating_next_text"));
  }
}
