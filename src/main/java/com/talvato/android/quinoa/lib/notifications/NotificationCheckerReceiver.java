/*
 * Loads the single notification kept by QuinoaNotificationManager and records this run's execution
 * time. If QuinoaNotificationValidator accepts the notification, it posts a system notification,
 * broadcasts a sent action and saves a sent event. The posted notification carries two broadcast
 * PendingIntents. A tap goes to ClickNotificationReceiver with the id and survey URL, and a
 * dismissal goes to CancelNotificationReceiver with the id. ClickNotificationReceiver reads the
 * EXTRA_ keys declared here back out of its intent, so they must stay in step.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.Tracer;

/**
 * A receiver {@link BaseNotificationReceiver} that checks the stored notification and shows it
 * if it is valid
 */
public class NotificationCheckerReceiver extends BaseNotificationReceiver {

    /**
     * Also used as the key under which ScheduledServiceManager stores this receiver's last
     * execution time.
     */
    public static final String TAG = NotificationCheckerReceiver.class.getSimpleName();

    private static final Tracer TRACER = new Tracer(TAG);

    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_SURVEY_URL = "extra_survey_url";

    /**
     * A fixed id means each new notification replaces any earlier one still showing rather than
     * stacking.
     */
    private static final int NOTIFICATION_ID = 999;

    public NotificationCheckerReceiver() {
        super(NotificationCheckerReceiver.class.getSimpleName());
    }

    @Override
    public void receive(Context context, Intent intent) {
        TRACER.trace("Checking for notification");

        QuinoaContext quinoaContext = new QuinoaContext(context);

        QuinoaNotificationManager notificationManager = new QuinoaNotificationManager(quinoaContext);
        QuinoaNotification notification = notificationManager.loadNotification();

        QuinoaNotificationValidator validator = new QuinoaNotificationValidator(notification);

        ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager(quinoaContext);
        // Saved before the validity check, so the run is recorded whether or not anything is
        // shown.
        scheduledServiceManager.saveLastExecutionTime(NotificationCheckerReceiver.TAG);

        // loadNotification returns an object even when nothing is stored (all fields null), so the
        // validator alone decides whether to show it.
        if (validator.isValid()) {
            TRACER.trace("Sending notification");
            showNotification(quinoaContext, notification);
            notifyClients(context, "com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT");

            saveAndLogEventAction(quinoaContext, notification.getId(), QuinoaNotificationEvent.ACTION_SENT);
        }
    }

    private void showNotification(QuinoaContext quinoaContext, QuinoaNotification notification) {
        NotificationCompat.Builder notificationBuilder = quinoaContext.createNotificationBuilder();

        // Uses the host application's icon as the small icon.
        notificationBuilder.setSmallIcon(quinoaContext.getApplicationInfo().icon);
        notificationBuilder.setTicker(notification.getTicker());
        notificationBuilder.setContentTitle(notification.getTitle());
        notificationBuilder.setContentText(notification.getText());
        // Auto-cancel removes the notification once tapped, so the delete intent below fires only
        // for a dismissal.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        Intent openBrowserIntent = new Intent(quinoaContext.getContext(), ClickNotificationReceiver.class)
                .putExtra(EXTRA_NOTIFICATION_ID, notification.getId())
                .putExtra(EXTRA_SURVEY_URL, notification.getUrl());

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its
        // identity but takes this notification's id and URL extras. The click and cancel intents
        // target different receivers, so they do not match each other despite sharing code 0.
        PendingIntent pendingOpenBrowserIntent = PendingIntent.getBroadcast(quinoaContext.getContext(), 0, openBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingOpenBrowserIntent);

        Intent cancelNotificationIntent = new Intent(quinoaContext.getContext(), CancelNotificationReceiver.class)
                .putExtra(EXTRA_NOTIFICATION_ID, notification.getId());

        PendingIntent pendingCancelNotificationIntent = PendingIntent.getBroadcast(quinoaContext.getContext(), 0, cancelNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setDeleteIntent(pendingCancelNotificationIntent);

        NotificationManager notificationManager = (NotificationManager) quinoaContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Gets the scheduled service manager
     *
     * @param quinoaContext the quinoa context
     * @return a scheduled service manager
     */
    protected ScheduledServiceManager getScheduledServiceManager(QuinoaContext quinoaContext) {
        return new ScheduledServiceManager(quinoaContext);
    }
}
