/*
 * Shows a thank-you popup whose title, body and close-button texts come from remote config through
 * ThanksDialogPresenter, which calls back into updateTexts while the constructor is still running.
 * The close button dismisses the popup. Each call to show logs an analytics event carrying the
 * session id and any rating, channel and response values that are not null.
 */
package com.quanovia.quanovia.ui.popup.thanksdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.utils.EventUtils;

public class ThanksDialog extends AlertDialog implements ThanksDialogView {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.body_text)
    TextView bodyText;
    @BindView(R.id.close)
    Button close;

    private String sessionId;
    private Integer stars;
    private String userChannel;
    private String userResponse;


    public ThanksDialog(final Context context, String sessionId, Integer stars, String userChannel, String userResponse) {
        // The theme wrapper gives this dialog the custom alert style, while the unwrapped context
        // is still used to inflate the layout below.
        super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_thanks, null);

        // Binding must come before the presenter call, because updateTexts writes straight into
        // the bound views and would fail on null fields.
        ButterKnife.bind(this, view);
        this.setView(view);

        ThanksDialogPresenter presenter = new ThanksDialogPresenter(this);
        presenter.getTextsRemoteConfig();

        // These fields are read only when show logs its event, so assigning them after the
        // presenter call does no harm.
        this.sessionId = sessionId;
        this.stars = stars;
        this.userChannel = userChannel;
        this.userResponse = userResponse;
    }


    @OnClick(R.id.close)
    void onCloseClicked() {
        this.dismiss();
    }

    @Override
    public void updateTexts(String titleRemoteConfig, String bodyTextRemoteConfig, String closeRemoteConfig) {
        this.title.setText(titleRemoteConfig);
        this.bodyText.setText(bodyTextRemoteConfig);
        this.close.setText(closeRemoteConfig);
    }

    @Override
    public void show() {
        super.show();
        sendAudioFeedbackFinalScreen();
    }

    private void sendAudioFeedbackFinalScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("session_id", sessionId);
        // Keys with null values are left out of the bundle. For example, WrongChannelDialog passes
        // a null rating, so its event carries session_id, user_channel and user_response but no
        // stars.
        if (stars != null) bundle.putInt("stars", stars);
        if (userChannel != null) bundle.putString("user_channel", userChannel);
        if (userResponse != null) bundle.putString("user_response", userResponse);

        EventUtils.logEvent("audio_feedback_final_screen", bundle);
    }

}
