package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A receiver see {@link BaseNotificationReceiver} that gets triggered when a Notification is
 * swiped away
 */
public class CancelNotificationReceiver extends BaseNotificationReceiver {

    public CancelNotificationReceiver() {
        super(CancelNotificationReceiver.class.getSimpleName());
    }

    @Override
    public void receive(Context context, Intent intent) {
        mTracer.trace("Notification cancelled");

        notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_CANCELED");

        String notificationId = intent.getStringExtra(NotificationCheckerReceiver.EXTRA_NOTIFICATION_ID);
        saveAndLogEventAction(new QuinoaContext(context), notificationId, QuinoaNotificationEvent.ACTION_CANCELED);
    }
}
