/*
 * Runs a short chain of dialogs: first whether the user enjoys the app, then either a rate prompt
 * or a feedback prompt. startDialog shows the enjoy question; "yes" leads to the rate prompt and
 * "no" to the feedback prompt, so at most two dialogs appear. Every dialog shown and every button
 * pressed is reported through eventsSender, and all texts come from FirebaseCfg. The rate prompt
 * posts the user's answer to the server and, on "yes", opens the store listing. The feedback
 * prompt hands off to the caller's FeedbackDialogListener.
 */
package com.quanovia.quanovia.mainscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quanovia.quanovia.ServerAccess;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.ProfileRateUsStatusBody;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

public class RateUsDialog {

    /**
     * One sender per RateUsDialog instance, shared by all three dialog steps.
     */
    private DefaultHomeActivityEventsSender eventsSender = new DefaultHomeActivityEventsSender();

    /**
     * Called only when the user accepts the feedback prompt. The caller decides what follows.
     */
    public interface FeedbackDialogListener {
        void onFeedback();
    }

    public void startDialog(final Activity activity, final FeedbackDialogListener feedbackDialogListener) {
        startIsUserEnjoyedAppDialog(activity, feedbackDialogListener);
    }

    /**
     * Builds the dialog but does not show it; each caller calls show(). The platform Material
     * Light alert theme is always used, whatever the activity's theme.
     */
    private AlertDialog createAlertDialog(Activity activity,String title, String message,
                                          String positiveClick, String negativeClick,
                                          DialogInterface.OnClickListener positiveClickListener,
                                          DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveClick, positiveClickListener)
                .setNegativeButton(negativeClick, negativeClickListener)
                .create();

        return dialog;
    }

    private void startIsUserEnjoyedAppDialog(final Activity activity, final FeedbackDialogListener feedbackDialogListener) {
        Timber.i("showing isUserEnjoyedAppDialog");
        eventsSender.rateUsEnjoyPopupDialog();
        // The title is left empty. The text under the "_title" config key is shown as the dialog's
        // message.
        String title = "";
        String message = FirebaseCfg.getString("asset_rate_us_enjoy_question_title");
        String positiveClick = FirebaseCfg.getString("asset_rate_us_enjoy_question_yes_text");
        String negativeClick = FirebaseCfg.getString("asset_rate_us_enjoy_question_no_text");

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventsSender.rateUsEnjoyPopupAction("yes");
                startRateUsDialog(activity);
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventsSender.rateUsEnjoyPopupAction("no");
                startFeedbackDialog(activity, feedbackDialogListener);
            }
        };

        AlertDialog dialog = createAlertDialog(activity,
                title, message,
                positiveClick, negativeClick,
                positiveClickListener, negativeClickListener);
        dialog.show();
    }

    private void startRateUsDialog(final Activity activity) {
        eventsSender.rateUsPopupDialog();
        // Shared by both rate-prompt buttons. It only logs and never touches the UI: the response
        // body is logged on success, and a failure's throwable, when present, is recorded in
        // Crashlytics.
        final Callback<ResponseBody> rateUsStatusCallback = new Callback<ResponseBody>() {
            @Override
            public void success(ResponseBody obj, Response<ResponseBody> response) {
                if (obj != null) {
                    try {
                        // ResponseBody.string() reads the whole body and consumes it, so it can be
                        // read only once.
                        Timber.i(obj.string());
                    } catch (IOException e) {
                        Timber.e(e);
                    }
                }
            }

            @Override
            public void failure(CallError errorResponse) {

                if (errorResponse.getThrowable() != null) {
                    FirebaseCrashlytics.getInstance().recordException(errorResponse.getThrowable());
                }
            }
        };

        String title = FirebaseCfg.getString("asset_rate_us_question_title");
        String message = FirebaseCfg.getString("asset_rate_us_question_text");
        String positiveClick = FirebaseCfg.getString("asset_rate_us_question_sure_text");
        String negativeClick = FirebaseCfg.getString("asset_rate_us_question_no_text");

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventsSender.rateUsPopupAction("yes");
                // The status request is queued, so the store opens without waiting for the
                // server's reply.
                ProfileRateUsStatusBody body = new ProfileRateUsStatusBody(true);
                ServerAccess.getInstance().getApi().updateProfileRateUsStatus(body).enqueue(rateUsStatusCallback);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventsSender.rateUsPopupAction("no");
                // Declining also posts a status, with the value false.
                ProfileRateUsStatusBody body = new ProfileRateUsStatusBody(false);
                ServerAccess.getInstance().getApi().updateProfileRateUsStatus(body).enqueue(rateUsStatusCallback);
            }
        };
        AlertDialog dialog = createAlertDialog(activity, title, message,
                positiveClick, negativeClick,
                positiveClickListener, negativeClickListener);
        dialog.show();
    }

    private void startFeedbackDialog(final Activity activity, final FeedbackDialogListener feedbackDialogListener) {
        eventsSender.rateUsFeedbackPopupDialog();

        String title = FirebaseCfg.getString("asset_rate_us_send_feedback_title"),
                message = FirebaseCfg.getString("asset_rate_us_send_feedback_text"),
                positiveClick = FirebaseCfg.getString("asset_rate_us_send_feedback_yes_text"),
                negativeClick = FirebaseCfg.getString("asset_rate_us_send_feedback_no_text");

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventsSender.rateUsFeedbackPopupAction("yes");
                // With a null listener, "yes" only records the event.
                if (feedbackDialogListener != null) {
                    feedbackDialogListener.onFeedback();
                }
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the feedback prompt only records the event and ends the chain.
                eventsSender.rateUsFeedbackPopupAction("no");
            }
        };
        AlertDialog dialog = createAlertDialog(activity, title, message,
                positiveClick, negativeClick,
                positiveClickListener, negativeClickListener);
        dialog.show();
    }

}
