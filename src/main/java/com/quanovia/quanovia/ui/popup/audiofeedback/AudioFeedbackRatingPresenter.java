/*
 * Turns star ratings into label text, submit state and the choice of the next dialog.
 * onRatingChanged must run before submit does anything, because it sets the score and both flags
 * that onSubmitClicked reads. A perfect score is sent straight away, and anything lower is passed
 * to the issue dialog without being sent.
 */
package com.quanovia.quanovia.ui.popup.audiofeedback;

import android.text.TextUtils;

import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.utils.FirebaseCfg;

import retrofit2.Response;

import timber.log.Timber;

public class AudioFeedbackRatingPresenter{
  private final AudioFeedbackRatingView view;
  private final DataManager dataManager;

  private boolean showIssueDialog;
  /**
   * Starts empty rather than null, and setSessionId keeps it non-null.
   */
  private String sessionId = "";

  private int ratingScore;
  private boolean isSubmitEnabled = false;

  public AudioFeedbackRatingPresenter(AudioFeedbackRatingView view, DataManager dataManager) {
    this.view = view;
    this.dataManager = dataManager;
  }

  public void setSessionId(String sessionId) {
    if(!TextUtils.isEmpty(sessionId)){
      this.sessionId = sessionId;
    }else{
      this.sessionId = "";
    }
  }

  public String getSessionId(){ return sessionId; }

  public void onRatingChanged(int ratingScore) {
    String rateText = getRateStatus(ratingScore);
    // For example, 4 sets showIssueDialog and enables submit, 5 enables submit without the issue
    // step, and 0 disables submit and gets an empty label.
    showIssueDialog = (ratingScore < 5);
    isSubmitEnabled = ratingScore > 0;
    this.ratingScore = ratingScore;
    view.submitButtonEnabled(isSubmitEnabled);
    view.updateRatingText(rateText);
  }

  public void onSubmitClicked() {
    // Returns without dismissing when no positive rating has been chosen.
    if(!isSubmitEnabled){
      return;
    }

    // The rating dialog closes before either follow-up dialog appears.
    view.dismiss();
    if(showIssueDialog){
      view.showAudioIssueDialog(ratingScore, sessionId);
    }else{
      FeedbackRequest request = new FeedbackRequest.Builder()
              .setSessionId(sessionId)
              .setScore(ratingScore).build();

      // The request is sent without waiting, the thanks dialog shows whatever the outcome, and the
      // callback only logs failures.
      dataManager.getFeedbackRepository().sendAudioFeedback(request, new AudioFeedbackCallback());
      view.showThanksDialog();
    }
  }

  public void getTextsRemoteConfig() {
    String titleStr = FirebaseCfg.getString("asset_audio_feedback_rating_title_text");
    String bodyStr = FirebaseCfg.getString("asset_audio_feedback_rating_body_text");
    String notNowStr = FirebaseCfg.getString("asset_audio_feedback_rating_cancel_text");
    String submitStr = FirebaseCfg.getString("asset_audio_feedback_rating_next_text");

    view.updateTexts(titleStr, bodyStr, notNowStr, submitStr);
  }

  private static class AudioFeedbackCallback extends Callback<WelrevikResult> {
    @Override
    public void success(WelrevikResult welrevikResult, Response response) { }

    @Override
    public void failure(CallError callError) {
      Timber.e("Sending feedback failed! " + ServerAccess.parseError(callError));
    }
  }

  public void onNotNowClicked() {
    view.dismiss();
  }

  /**
   * Ratings outside 1 to 5, such as 0, get an empty label.
   */
  private String getRateStatus(int rating) {
    switch(rating){
      case 1 : return "Very bad";
      case 2 : return "Poor";
      case 3 : return "Fair";
      case 4 : return "Good";
      case 5 : return "Excellent";
    }
    return "";
  }
}
