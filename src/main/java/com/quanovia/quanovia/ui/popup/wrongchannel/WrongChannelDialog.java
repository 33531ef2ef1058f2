/*
 * Asks the user which channel was wrong and shows a body text read from remote config. Pressing
 * the close button takes the typed text and sends it through the supplied feedback builder to the
 * feedback repository. It then closes this popup and opens a ThanksDialog with the session id, the
 * typed channel and the reason. Each call to show logs a screen event.
 */
package com.quanovia.quanovia.ui.popup.wrongchannel;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.ui.popup.thanksdialog.ThanksDialog;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import retrofit2.Response;

public class WrongChannelDialog extends AlertDialog {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.body_text)
    TextView bodyText;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.close)
    Button close;
    private final FeedbackRequest.Builder audioFeedbackBuilder;
    /**
     * Kept unwrapped so the follow-up ThanksDialog receives the caller's context and applies its
     * own theme.
     */
    Context context;



    public WrongChannelDialog(Context context, FeedbackRequest.Builder audioFeedbackBuilder) {
        super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

        this.audioFeedbackBuilder = audioFeedbackBuilder;
        this.context = context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wrong_channel, null);

        ButterKnife.bind(this, view);
        this.setView(view);

        String remoteConfigText = FirebaseCfg.getString("asset_audio_feedback_issue_channel_body_text");
        bodyText.setText(remoteConfigText);
    }


    @OnClick(R.id.close)
    void onCloseClicked() {
        // An empty field still yields an empty string, not null, so the thanks event includes
        // user_channel even when nothing was typed.
        String userWrongChannel = editText.getText().toString();
        audioFeedbackBuilder.setText(userWrongChannel);
        // Both callbacks are empty, so the outcome of the send is not acted on. The lines after
        // this call run at once without waiting for a reply.
        DataManager.getFeedbackRepository().sendAudioFeedback(audioFeedbackBuilder.build(), new Callback<WelrevikResult>() {
            @Override
            public void success(WelrevikResult result, Response response) {
            }

            @Override
            public void failure(CallError error) {
            }
        });
        this.dismiss();
        new ThanksDialog(context, audioFeedbackBuilder.getSessionId(), null, userWrongChannel, audioFeedbackBuilder.getReasonAsString()).show();
    }

    @Override
    public void show() {
        super.show();
        EventUtils.logEvent("wrong_channel_screen");
    }

}
