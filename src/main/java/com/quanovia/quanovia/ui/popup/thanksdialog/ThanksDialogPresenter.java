/*
 * Reads the three thank-you texts from remote config by fixed keys and hands them to the view in a
 * single updateTexts call; it holds no state beyond the view it was built with.
 */
package com.quanovia.quanovia.ui.popup.thanksdialog;

import com.quanovia.quanovia.utils.FirebaseCfg;

class ThanksDialogPresenter {

    private final ThanksDialogView view;


    public ThanksDialogPresenter(ThanksDialogView view) {
        this.view = view;
    }

    public void getTextsRemoteConfig() {
        String title = FirebaseCfg.getString("asset_audio_feedback_final_title_text");
        String bodyText = FirebaseCfg.getString("asset_audio_feedback_final_body_text");
        String close = FirebaseCfg.getString("asset_audio_feedback_final_submit_text");

        view.updateTexts(title, bodyText, close);
    }
}
