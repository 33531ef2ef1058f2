/*
 * Turns a server notification into an AlertDialog and shows it. setNotification fills in the
 * title, message and icon, and binds each captioned button to a ButtonClickHandler. That handler
 * dismisses the dialog, runs the optional postNotification callback, and then opens a share
 * chooser or this app's store page for each of its actions. showNotificationOrMessage is the entry
 * point: it shows a notification, or wraps a bare message in a new Notification, or only runs the
 * callback when given neither.
 */
package com.quanovia.quanovia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import com.quanovia.quanovia.logging.WelrevikLog;

import java.util.ArrayList;

public class NotificationDialogBuilder extends AlertDialog.Builder {
    private static final WelrevikLog log = WelrevikLog.getLogger("NotificationDialogBuilder");
    /**
     * May be null. It runs after any button click, after a parse error, and when there is nothing
     * to show.
     */
    private final Runnable postNotification;

    public NotificationDialogBuilder(Context context, Runnable postNotification) {
        super(context);
        this.postNotification = postNotification;
    }

    /**
     * Negative-flagged captions always take the negative slot, and a later one replaces an earlier
     * one. Other captions fill the positive, then neutral, then (if still free) negative slot.
     * Example: [A, B, C(negative), D] gives A positive, B neutral and C negative, and D is only
     * logged.
     */
    public NotificationDialogBuilder setNotification(ServerAccess.Notification n) throws NotificationParseError {
        boolean no_buttons = true;
        boolean have_primary = false;
        boolean have_secondary = false;
        boolean no_message = n.message == null || n.message.isEmpty();
        boolean no_title = n.title == null || n.title.isEmpty();
        boolean have_extra = false;

        // The dialog needs at least a title or a message; the caller treats this exception as
        // "nothing to show".
        if (no_message && no_title)
            throw new NotificationParseError("No title or message");

        // Track the shown notification
        App.getInstance().trackEvent(App.getInstance().getString(R.string.event_message), n.message);

        // Set title/text/icon
        setMessage(n.message);
        setIcon(R.drawable.ic_launcher);
        setTitle(n.title);

        // Buttons with a null or empty caption are skipped entirely and never count toward the
        // slots.
        for(ServerAccess.NotificationButtons o: n.getButtons()) {
            if(o.caption != null && !o.caption.isEmpty()) {
                // A negative button also makes the dialog cancelable by back press or an outside
                // touch.
                if (o.isNegative()) {
                    // Allow cancel if we have a negative button
                    setCancelable(true);

                    no_buttons = false;
                    have_extra = true;
                    setNegativeButton(o.caption, new ButtonClickHandler(o.getActions()));
                } else if (!have_primary) {
                    no_buttons = false;
                    have_primary = true;
                    setPositiveButton(o.caption, new ButtonClickHandler(o.getActions()));
                } else if (!have_secondary) {
                    no_buttons = false;
                    have_secondary = true;
                    setNeutralButton(o.caption, new ButtonClickHandler(o.getActions()));
                } else if (!have_extra) {
                    no_buttons = false;
                    have_extra = true;
                    setNegativeButton(o.caption, new ButtonClickHandler(o.getActions()));
                } else {
                    log.error("Too many buttons!");
                }
            }
        }
        // This is reached when every caption was null or empty, or the list was empty. The Close
        // button carries an empty action list, so clicking it only dismisses the dialog and runs
        // the callback.
        if(no_buttons || (!have_primary && !have_secondary && !have_extra)) {
            // Allow cancel in close case
            setNegativeButton(R.string.dialog_button_close, new ButtonClickHandler(new ArrayList<ServerAccess.NotificationAction>()));
            setCancelable(true);
        }

        return this;
    }

    /**
     * Either argument may be null. A notification takes precedence over the message.
     */
    public void showNotificationOrMessage(ServerAccess.Notification notification, String message) {
        try {
            if (notification != null) {
                setNotification(notification);
                show();
            } else if (message != null) {
                // Only the message field is set here, so an empty message leads to the parse-error
                // branch below.
                ServerAccess.Notification incomingMessage = new ServerAccess.Notification();
                incomingMessage.message = message;
                setNotification(incomingMessage);
                show();
            } else if (postNotification != null) {
                postNotification.run();
            }
        } catch (NotificationParseError e) {
            // A notification with no title and no message is never shown, but the follow-up
            // callback still runs.
            if (postNotification != null) {
                postNotification.run();
            }
        } catch (WindowManager.BadTokenException ex) {
            // Fallback to toast
            Toast.makeText(App.getInstance(), "Welrevik: " + message, Toast.LENGTH_LONG).show();
        }
    }

    private void SendToMarket() {
        // Setup market intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market URI names this app's own package, so it opens the store page for the running
        // app.
        intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
        getContext().startActivity(intent);
    }

    private void ShareIntent() {
        // Shares plain text with a subject from resources and a body from Messages.getShareBody,
        // always through a chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_default));
        shareIntent.putExtra(Intent.EXTRA_TEXT, Messages.getShareBody());
        getContext().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
    }

    /**
     * Keeps the share extras as CharSequence resolved against the builder's context.
     */
    private CharSequence getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Holds the action list of one button; the same list object is used on every click.
     */
    private class ButtonClickHandler implements DialogInterface.OnClickListener {
        private final ArrayList<ServerAccess.NotificationAction> actions;

        private ButtonClickHandler(ArrayList<ServerAccess.NotificationAction> actions) {
            this.actions = actions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The callback runs before the actions, so it fires even when the action list is
            // empty.
            dialog.dismiss();
            if (postNotification != null) {
                postNotification.run();
            }
            for(ServerAccess.NotificationAction o : actions) {
                // Track the clicked action
                App.getInstance().trackEvent(App.getInstance().getString(R.string.event_message), o + " clicked");

                // Actions that are neither share nor upgrade are only tracked.
                if (o.isShare())
                    ShareIntent();
                else if (o.isUpgrade()) {
                    SendToMarket();
                }
            }
        }
    }

    /**
     * An inner class with a private constructor, so only this builder creates it.
     */
    public class NotificationParseError extends Exception
    {
        private NotificationParseError(String detailMessage)
        {
            super(detailMessage);
        }
    }
}
