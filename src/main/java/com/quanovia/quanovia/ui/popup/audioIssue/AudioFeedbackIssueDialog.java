/*
 * Shows a dialog of audio-issue checkboxes built from remote config and passes both button clicks
 * to AudioFeedbackIssuePresenter. The presenter decides what is sent and which dialog comes next.
 * The constructor inflates and binds the layout, then asks the presenter for texts and options,
 * which call back into updateTexts and updateItems. Callers then pass in the rating, session,
 * channel and session flags, which the presenter keeps until submit, when getCheckedButtonsTags
 * hands it the tags of the checked boxes.
 */
package com.quanovia.quanovia.ui.popup.audioIssue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.ui.popup.thanksdialog.ThanksDialog;
import com.quanovia.quanovia.ui.popup.wrongchannel.WrongChannelDialog;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioFeedbackIssueDialog extends AlertDialog implements AudioFeedbackIssueView {
  private final Context context;
  private final AudioFeedbackIssuePresenter presenter;

  @BindView(R.id.linear_audio_issues)
  LinearLayout checkBoxesLinearLayout;

  @BindView(R.id.title)
  TextView title;

  @BindView(R.id.body_text)
  TextView bodyText;

  @BindView(R.id.not_now)
  Button notNow;

  /**
   * Holds the option checkboxes in the order updateItems added them. It is null until updateItems
   * runs, which the constructor triggers through getAllOptions, and getCheckedButtonsTags relies
   * on that.
   */
  private List<CompoundButton> regularButtons;

  public AudioFeedbackIssueDialog(Context context) {
    // Wraps the caller's context in the custom dialog style, while the plain context is kept for
    // inflating rows and for the follow-up dialogs.
    super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCanceledOnTouchOutside(false);
    this.context = context;

    View view = LayoutInflater.from(context).inflate(R.layout.dialog_audio_issue, null);
    // Binding has to happen before the presenter calls below, since updateTexts and updateItems
    // write into the bound views.
    ButterKnife.bind(this, view);
    setView(view);

    presenter = new AudioFeedbackIssuePresenter(this, DataManager.INSTANCE);
    presenter.getTextsRemoteConfig();
    presenter.getAllOptions();
  }

  public void setRatingScore(int ratingScore) {
    presenter.setRatingScore(ratingScore);
  }

  public void setSessionId(String sessionId) {
    presenter.setSessionId(sessionId);
  }

  public void setChannelName(String channelName) {
    presenter.setChannelName(channelName);
  }

  public void showThanksDialog(String audioIssueStr) {
    new ThanksDialog(context, presenter.getSessionId(), null, null, audioIssueStr).show();
  }

  public void showWrongChannelDialog(FeedbackRequest.Builder builder) {
    new WrongChannelDialog(context, builder).show();
  }

  /**
   * Returns the tags of checked boxes in row order, or an empty list when nothing is checked.
   */
  public List<String> getCheckedButtonsTags() {
    List<String> list = new LinkedList<>();
    for(CompoundButton button : regularButtons) {
      addCheckedButtonTag(button, list);
    }
    return list;
  }

  private void addCheckedButtonTag(CompoundButton button, List<String> list) {
    if(button.isChecked()) {
      list.add((String) button.getTag());
    }
  }


  public void updateTexts(String title, String body, String cancel, String next) {
    bodyText.setText(body);
    this.title.setText(title);
    notNow.setText(cancel);
  }

  /**
   * Inflates one checkbox row per key. For key asset_audio_feedback_issue_option_1 the label is
   * read from remote config key asset_audio_feedback_issue_option_1text, and the tag becomes
   * asset_audio_feedback_issue_option_1key, which the presenter's wrong-channel check compares
   * against.
   */
  public void updateItems(ArrayList<String> keys) {
    regularButtons = new ArrayList<>(keys.size());
    int buttonId = 1;
    for(String key : keys) {
      CheckBox itemCheckBox = (CheckBox) LayoutInflater.
              from(context).inflate(R.layout.row_audio_issue, checkBoxesLinearLayout, false);
      // View ids start at 1 and rise by one per row.
      itemCheckBox.setId(buttonId++);
      itemCheckBox.setText(FirebaseCfg.getString(key + "text"));
      itemCheckBox.setTag(key + "key");
      checkBoxesLinearLayout.addView(itemCheckBox);
      regularButtons.add(itemCheckBox);
    }
  }

  @OnClick(R.id.not_now)
  void onNotNowClicked() {
    presenter.onNotNowClicked();
  }

  @OnClick(R.id.submit)
  void onSubmitClicked() {
    presenter.onSubmitClicked(getCheckedButtonsTags());
  }

  /**
   * The screen event carries whatever session id the presenter holds at this point, which is null
   * if setSessionId was never called.
   */
  @Override public void show(){
    super.show();
    Bundle params = new Bundle();
    params.putString("session_id", presenter.getSessionId());
    EventUtils.logEvent("audio_feedback_issue_screen", params);
  }

  public void setShortSession(boolean shortSession) {
    presenter.setShortSession(shortSession);
  }

  public void setFirstSession(boolean firstSession) {
    presenter.setFirstSession(firstSession);
  }
}
