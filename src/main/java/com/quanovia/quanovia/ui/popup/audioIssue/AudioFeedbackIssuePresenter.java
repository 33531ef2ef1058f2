/*
 * Holds the state gathered for one audio-issue report and turns a submit into either a
 * wrong-channel hand-off or a sent feedback request. Option keys and dialog texts come from remote
 * config and are pushed to the view. On submit, the checked tags are resolved to remote config
 * strings that become the request's reasons. The setters must run before submit, because the
 * builder reads sessionId, ratingScore, shortSession and firstSession only at that point.
 */
package com.quanovia.quanovia.ui.popup.audioIssue;

import android.os.Bundle;
import android.text.TextUtils;

import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

import timber.log.Timber;

class AudioFeedbackIssuePresenter {
  /**
   * This matches the tag updateItems builds for the first option's checkbox, so checking that
   * option routes submit to the wrong-channel dialog.
   */
  public static String WRONG_CHANNEL_TAG_KEY = "asset_audio_feedback_issue_option_1" + "key";
  private final AudioFeedbackIssueView view;
  private final DataManager dataManager;

  private String sessionId;
  private int ratingScore;
  private String channelName;
  private boolean shortSession = false;
  private boolean firstSession = false;

  public AudioFeedbackIssuePresenter(AudioFeedbackIssueView view, DataManager dataManager) {
    this.view = view;
    this.dataManager = dataManager;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public void setRatingScore(int ratingScore) {
    this.ratingScore = ratingScore;
  }

  public void setSessionId(String sessionId) {
    // Null and empty both become an empty string, but before any call sessionId stays null.
    if(!TextUtils.isEmpty(sessionId)){
      this.sessionId = sessionId;
    }else{
      this.sessionId = "";
    }
  }

  public String getSessionId(){ return sessionId; }

  public void onSubmitClicked(List<String> checkedButtonsTags) {
    List<String> checkedButtonsTextKeys = new ArrayList<>(checkedButtonsTags.size());
    // Each tag is itself a remote config key, and its value is what the request lists as a reason.
    for(String tag : checkedButtonsTags){
      checkedButtonsTextKeys.add(FirebaseCfg.getString(tag));
    }

    FeedbackRequest.Builder feedbackBuilder = new FeedbackRequest.Builder()
            .setSessionId(sessionId)
            .setReason(checkedButtonsTextKeys)
            .setShortSession(shortSession)
            .setFirstSession(firstSession);

    feedbackBuilder.setScore(ratingScore);

    Bundle params = new Bundle();
    params.putString("session_id", sessionId);
    String audioIssueString = feedbackBuilder.getReasonAsString();
    // Stars are left out of the event for short sessions.
    if(!shortSession){
      params.putInt("stars", ratingScore);
    }

    // This path sends nothing. It hands the unbuilt builder on and returns early, so no
    // reason-named event is logged.
    if(checkedButtonsTags.contains(WRONG_CHANNEL_TAG_KEY)){
      view.dismiss();
      view.showWrongChannelDialog(feedbackBuilder);
      params.putString("channel_name", channelName);
      EventUtils.logEvent("option_wrong_channel", params);
      return;
    }

    // The request is sent without waiting. The thanks dialog appears whatever the result, and the
    // event is named after the reason string itself.
    sendAudioFeedback(feedbackBuilder.build());
    view.dismiss();
    view.showThanksDialog(audioIssueString);
    EventUtils.logEvent(audioIssueString, params);
  }

  public void onNotNowClicked() {
    view.dismiss();
  }

  public void getTextsRemoteConfig() {
    String titleStr = FirebaseCfg.getString("asset_audio_feedback_issue_title_text");
    String bodyStr = FirebaseCfg.getString("asset_audio_feedback_issue_body_text");
    String notNowStr = FirebaseCfg.getString("asset_audio_feedback_issue_cancel_text");
    String submitStr = FirebaseCfg.getString("asset_audio_feedback_issue_next_text");

    view.updateTexts(titleStr, bodyStr, notNowStr, submitStr);
  }

  private void sendAudioFeedback(FeedbackRequest feedbackRequest) {
    dataManager.getFeedbackRepository().sendAudioFeedback(feedbackRequest, new AudioFeedbackCallback());
  }

  /**
   * Success is ignored and failure is only logged, so the user is not told about a failed send.
   */
  private static class AudioFeedbackCallback extends Callback<WelrevikResult> {
    @Override
    public void success(WelrevikResult welrevikResult, Response response) { }

    @Override
    public void failure(CallError callError) {
      Timber.e("Sending feedback failed! " + ServerAccess.parseError(callError));
    }
  }

  public void getAllOptions() {
    ArrayList<String> array = new ArrayList<>();

    // Keeps only keys ending in text and strips text from them, so
    // asset_audio_feedback_issue_option_2text becomes asset_audio_feedback_issue_option_2. replace
    // removes every occurrence of text, not just the one at the end. With no matching keys, the
    // view gets an empty list and shows no rows.
    Set<String> keys = FirebaseCfg.getKeysByPrefix("asset_audio_feedback_issue_option_");
    if(!keys.isEmpty()){
      for(String key : keys) {
        if(key.endsWith("text")){
          array.add(key.replace("text", ""));
        }
      }
    }
    view.updateItems(array);
  }

  public void setShortSession(boolean shortSession) {
    this.shortSession = shortSession;
  }

  public void setFirstSession(boolean firstSession) {
    this.firstSession = firstSession;
  }
}
