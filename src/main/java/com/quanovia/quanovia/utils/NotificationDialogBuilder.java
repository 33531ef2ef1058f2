/*
 * Builds and shows an AlertDialog from a notification model or a plain message, mapping its
 * buttons onto the dialog's three slots. showNotificationOrMessage fills the builder through
 * setNotification and shows it, or runs the follow-up Runnable when there is nothing to show. Each
 * button's handler dismisses the dialog, runs that same follow-up, then performs its actions: a
 * share chooser or the market page. If the window token is gone, a toast replaces the dialog.
 */
package com.quanovia.quanovia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.model.api.responses.Notification;
import com.quanovia.quanovia.data.model.api.responses.NotificationAction;
import com.quanovia.quanovia.data.model.api.responses.NotificationButtons;

import java.util.ArrayList;

public class NotificationDialogBuilder extends AlertDialog.Builder {
    /**
     * The follow-up runs after a button click, after a parse error, or when there is neither a
     * notification nor a message; it may be null.
     */
    private final Runnable postNotification;

    public NotificationDialogBuilder(Context context, Runnable postNotification) {
        super(context);
        this.postNotification = postNotification;
    }

    /**
     * Requires a title or a message. With neither, it throws before the builder is touched, so a
     * caller can fall back without a half-filled dialog.
     */
    public NotificationDialogBuilder setNotification(Notification notification) throws NotificationParseError {
        boolean missingMessage = notification.message == null || notification.message.isEmpty();
        boolean missingTitle = notification.title == null || notification.title.isEmpty();
        if (missingMessage && missingTitle) {
            throw new NotificationParseError("No title or message");
        }

        EventUtils.logEvent("message");
        setMessage(notification.message);
        setIcon(R.drawable.ic_launcher);
        setTitle(notification.title);

        boolean positiveSet = false;
        boolean negativeSet = false;
        boolean neutralSet = false;
        // A negative button always takes the negative slot and replaces any earlier one. Other
        // buttons fill positive, then neutral, then negative if it is still free. Example:
        // captions A, B, C, D with none negative give A positive, B neutral, C negative, and D is
        // dropped. Buttons with a null or empty caption are skipped.
        for (NotificationButtons button : notification.getButtons()) {
            if (button.caption != null && !button.caption.isEmpty()) {

                if (button.isNegative()) { // Negative
                    setCancelable(true);
                    setNegativeButton(button.caption, new ButtonClickHandler (button.getActions()));
                    negativeSet = true;
                } else if (!positiveSet) { // Positive
                    setPositiveButton(button.caption, new ButtonClickHandler (button.getActions()));
                    positiveSet = true;
                } else if (!neutralSet) { // Neutral
                    setNeutralButton(button.caption, new ButtonClickHandler (button.getActions()));
                    neutralSet = true;
                } else if (!negativeSet) { // Negative
                    setNegativeButton(button.caption, new ButtonClickHandler (button.getActions()));
                    negativeSet = true;
                }
            }
        }

        boolean hasAnyButton = positiveSet || negativeSet || neutralSet;
        // With no usable button, a Close negative button with an empty action list is added;
        // clicking it only dismisses the dialog and runs the follow-up.
        if (!hasAnyButton) {
            setNegativeButton(R.string.dialog_button_close, new ButtonClickHandler (new ArrayList<NotificationAction>()));
            setCancelable(true);
        }

        return this;
    }

    public void showNotificationOrMessage(Notification notification, String message) {
        try {
            if (notification != null) {
                setNotification(notification);
                show();
            } else if (message != null) { // Treat as simple message notification
                // The bare message is wrapped in a Notification with only its message set, so it
                // goes through the same setNotification checks.
                Notification simpleNotification = new Notification();
                simpleNotification.message = message;
                setNotification(simpleNotification);
                show();
            } else {
                if (postNotification != null) postNotification.run();
            }
        } catch (NotificationParseError e) {
            // Nothing to show; continue with the follow-up action
            if (postNotification != null) postNotification.run();
        } catch (WindowManager.BadTokenException e) {
            // The dialog's window is no longer valid; fall back to a toast
            Toast.makeText(App.getInstance(), "Welrevik: "+message, Toast.LENGTH_LONG).show();
        }
    }

    private class ButtonClickHandler implements DialogInterface.OnClickListener {
        private final ArrayList<NotificationAction> actions;

        private ButtonClickHandler(ArrayList<NotificationAction> actions) {
            this.actions = actions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The follow-up runs after dismissal and before any action launches an activity.
            if (postNotification != null) postNotification.run();

            // Actions are logged and handled in order; one that is neither share nor upgrade is
            // only logged.
            for (NotificationAction a : actions) {
                EventUtils.logEvent("message");

                if (a.isShare()) {
                    ShareIntent(); // no return
                } else if (a.isUpgrade()) {
                    SendToMarket(); // no return
                }
            }
        }
    }

    public static class NotificationParseError extends Exception {
        /**
         * With a private constructor, only this builder creates the error, and callers of
         * setNotification receive it as a checked exception.
         */
        private NotificationParseError(String message) {
            super(message);
        }
    }

    private void SendToMarket() {
        Intent sendToMarket = new Intent(Intent.ACTION_VIEW);
        sendToMarket.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
        getContext().startActivity(sendToMarket);
    }

    private void ShareIntent () {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The chooser title, subject and body text all come from FirebaseCfg, so the share content
        // is not fixed in code.
        String shareTitleText = FirebaseCfg.getString("asset_share_app_chooser_title_text");
        String subjectText = FirebaseCfg.getString("asset_share_app_subject_text");
        String shareText = FirebaseCfg.getString("asset_share_body_text");

        intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        getContext().startActivity(Intent.createChooser(intent, shareTitleText));
    }
}
