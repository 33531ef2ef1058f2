/*
 * Lists what AudioFeedbackIssuePresenter needs from its dialog: dismissing it, opening the
 * follow-up dialogs, filling in texts and option rows, and reading the checked tags.
 */
package com.quanovia.quanovia.ui.popup.audioIssue;

import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;

import java.util.ArrayList;
import java.util.List;

interface AudioFeedbackIssueView {
  void showThanksDialog(String audioIssueStr);

  void showWrongChannelDialog(FeedbackRequest.Builder feedbackBuilder);

  void dismiss();

  void updateTexts(String title, String body, String notNow, String submit);

  List<String> getCheckedButtonsTags();

  void updateItems(ArrayList<String> array);
}
