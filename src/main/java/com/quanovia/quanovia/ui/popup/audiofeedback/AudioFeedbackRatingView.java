/*
 * Lists what AudioFeedbackRatingPresenter drives in its dialog: dismissal, the rating label,
 * submit state, the texts and the next dialog.
 */
package com.quanovia.quanovia.ui.popup.audiofeedback;

public interface AudioFeedbackRatingView {
  void dismiss();

  void updateRatingText(String rateStatus);

  void showAudioIssueDialog(int ratingScore, String sessionId);

  void showThanksDialog();

  void updateTexts(String title, String body, String cancelText, String nextText);

  void submitButtonEnabled(boolean enabled);
}
