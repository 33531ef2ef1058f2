/*
 * Holds one server-defined dialog and shows it as an AlertDialog within an Action's chain of
 * dialogs. Each button press records an Event on the Action, then either runs the dialog whose
 * index in action.dialogs is the button's go_to or ends the chain with action.SendEvents. Only
 * when the first button of a two-button dialog ends the chain does the dialog type add behaviour:
 * rate_us opens the store page, feedback opens a text box posted to the feedback API, and message
 * opens the button's link.
 */
package com.quanovia.quanovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanovia.quanovia.data.model.api.CallError;
import com.quanovia.quanovia.data.model.api.Callback;
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest;
import com.quanovia.quanovia.data.model.api.responses.ActionDialog;
import com.quanovia.quanovia.data.model.api.responses.DialogButton;
import com.quanovia.quanovia.data.model.api.responses.WelrevikResult;
import com.quanovia.quanovia.data.network.WelrevikApi;
import com.quanovia.quanovia.logging.WelrevikLog;
import com.quanovia.quanovia.utils.MessagesUtils;

import java.util.ArrayList;

import retrofit2.Response;

class Dialog {
    /**
     * Logs under the "Actions" tag.
     */
    private static final WelrevikLog log = WelrevikLog.getLogger("Actions");

    public String type;
    public String tag;
    public String title;
    public String text;
    public ArrayList<Button> buttons;

    /**
     * Copies the server fields and wraps each server button; a null buttons list from the server
     * throws NullPointerException here.
     */
    public Dialog(ActionDialog serverDialog)
    {
        type = serverDialog.type;
        tag = serverDialog.tag;
        title = serverDialog.title;
        text = serverDialog.text;

        buttons = new ArrayList<>();
        for(DialogButton serverButton : serverDialog.buttons) {
            Button button = new Button(serverButton);
            buttons.add(button);
        }
    }

    /**
     * Types other than the four listed are ignored, and a null type throws. BadTokenException,
     * thrown when the activity window is gone, is logged so the chain just stops.
     */
    public void Run(final Activity activity, final Action action)
    {
        if(type.equals("question") || type.equals("rate_us") || type.equals("feedback") || type.equals("message")) {
            App.getInstance().getTracker().send(new HitBuilders.EventBuilder(App.getInstance().getString(R.string.event_dialog_from_server), App.getInstance().getString(R.string.event_dialog_from_server_type)).setLabel(type).build());
            try {
                showQuestion(activity, action);
            }
            catch (WindowManager.BadTokenException e) {
                log.error("" + e);
                e.printStackTrace();
            }
        }
    }

    private void showQuestion(final Activity activity, final Action action){
        // With a single button the press is recorded and then either follows go_to or calls
        // SendEvents. It never runs the rate_us, feedback or link behaviour. Buttons past the
        // second are ignored in both branches.
        if(buttons.size() == 1) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(buttons.get(0).text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            action.AddEvent(new Event(type, tag, buttons.get(0).type));
                            // go_to is an index into action.dialogs. Example: with 3 dialogs,
                            // go_to 2 runs the third dialog; go_to 3 or null ends the chain. A
                            // negative go_to throws.
                            if (buttons.get(0).go_to != null && buttons.get(0).go_to < action.dialogs.size())
                                action.dialogs.get(buttons.get(0).go_to).Run(activity, action);
                            else
                                action.SendEvents(activity);
                        }
                    })
                    .show();
        } else {
            // This branch reads buttons 0 and 1, so a dialog with zero buttons throws here.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(buttons.get(0).text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            action.AddEvent(new Event(type, tag, buttons.get(0).type));
                            if (buttons.get(0).go_to != null && buttons.get(0).go_to < action.dialogs.size())
                                action.dialogs.get(buttons.get(0).go_to).Run(activity, action);
                            else {
                                // Events are sent before any store, feedback or link screen opens.
                                action.SendEvents(activity);
                                if (type.equals("rate_us")) {
                                    // Uses the market scheme when the Play Store package is
                                    // installed and the web store URL otherwise; either one ends
                                    // with this app's package name.
                                    String motherShipUrl = "market://details?id=";
                                    try {
                                        activity.getPackageManager().getPackageInfo("com.android.vending", 0);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                        motherShipUrl = "https://play.google.com/store/apps/details?id=";
                                    }
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(motherShipUrl + activity.getPackageName())));
                                } else if (type.equals("feedback")) {
                                    showFeedbackDialog(activity, action);
                                } else if (type.equals("message") && buttons.get(0).link != null) {
                                    String url = buttons.get(0).link;
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(url)));
                                }
                            }
                        }
                    })
                    .setNegativeButton(buttons.get(1).text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second button never triggers the type-specific behaviour.
                            action.AddEvent(new Event(type, tag, buttons.get(1).type));
                            if (buttons.get(1).go_to != null && buttons.get(1).go_to < action.dialogs.size())
                                action.dialogs.get(buttons.get(1).go_to).Run(activity, action);
                            else
                                action.SendEvents(activity);
                        }
                    })
                    .show();
        }

    }

    /**
     * Builds a multi-line input and sends analytics hits on focus, send and cancel. Send posts the
     * text, even when empty, with action.sessionId; only a successful HTTP response shows the
     * thank-you dialog, and failures are only logged.
     */
    private void showFeedbackDialog(final Activity activity, final Action action) {
        Tracker tracker = ((App)activity.getApplication()).getTracker();
        // Final copy so the anonymous listeners can capture it.
        final Tracker tracker1 = tracker;
        final EditText input = new EditText(activity);
        input.setSingleLine(false);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    tracker1.send(new HitBuilders.EventBuilder("Feedback", "Feedback text input clicked").build());
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message)
                .setView(input)
                .setPositiveButton(R.string.dialog_button_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker1.send(new HitBuilders.EventBuilder("Feedback", "Feedback send clicked").build());
                        String text = input.getText().toString();

                        final WelrevikApi api = ServerAccess.getInstance().getApi();
                        Callback<WelrevikResult> success = new Callback<WelrevikResult>() {
                            @Override
                            public void success(WelrevikResult result, Response<WelrevikResult> response) {
                                // success also receives non-2xx responses, so the status is
                                // checked before thanking the user.
                                if (!response.isSuccessful()) {
                                    log.error("Sending feedback failed! HTTP " + response.code());
                                    return;
                                }
                                // Show thanks
                                new AlertDialog.Builder(activity)
                                        .setTitle(MessagesUtils.getFeedbackThankYou())
                                        .setPositiveButton(R.string.dialog_button_ok, null)
                                        .show();
                            }
                            @Override
                            public void failure(CallError error) {
                                log.error("Sending feedback failed! " + ServerAccess.parseError(error));
                            }
                        };
                        FeedbackRequest info = new FeedbackRequest.Builder()
                                .setSessionId(action.sessionId)
                                .setText(text)
                                .build();
                        api.feedback(info).enqueue(success);
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker1.send(new HitBuilders.EventBuilder("Feedback", "Feedback cancel clicked").build());
                    }
                })
                .create();

        // The dialog is created before it is shown so its window exists and can keep the keyboard
        // visible when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

}
