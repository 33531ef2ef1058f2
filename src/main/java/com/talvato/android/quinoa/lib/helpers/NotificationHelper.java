/*
 * Builds and posts a notification that auto-cancels, shows the app icon and given text, uses the
 * default sound, vibration and lights, and can show an indeterminate progress bar. The builder
 * comes from QuinoaContext.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Helper class to create notifications consistently throughout the SDK.
 */
public class NotificationHelper {

    public static void showNotification(QuinoaContext context, int notificationId, String title, String text,
                                         boolean showProgress) {
        NotificationCompat.Builder notificationBuilder = context.createNotificationBuilder();
        notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        if (showProgress) {
            // A max and progress of zero with indeterminate true shows a spinning bar and no
            // percentage.
            notificationBuilder.setProgress(0, 0, true);
        }
        // In NotificationCompat, priority 1 is PRIORITY_HIGH.
        notificationBuilder.setPriority(1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown.
        manager.notify(notificationId, notificationBuilder.build());
    }
}
