/*
 * Reads every stored notification event and schedules one one-off GCM task per event to
 * NotificationEventUploaderService. Each event's fields travel in a Bundle under the uploader's
 * EXTRA_ keys. The run's execution time is also recorded. Events are not removed here; the
 * uploader removes each one after a successful upload.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;
import com.talvato.android.quinoa.lib.BaseReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.ScheduledServiceManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;

import java.util.HashSet;

/**
 * A receiver see {@link BaseReceiver} that checks our shared prefs for notification events, see {@link QuinoaNotificationEvent} to upload to our web service
 */
public class NotificationEventsCheckerReceiver extends BaseReceiver {

    private static final Tracer TRACER = new Tracer(NotificationEventsCheckerReceiver.class.getSimpleName());

    /**
     * Key under which ScheduledServiceManager stores this receiver's last execution time.
     */
    public static final String TAG = NotificationEventsCheckerReceiver.class.getSimpleName();

    public NotificationEventsCheckerReceiver() {
        super(NotificationEventsCheckerReceiver.class.getSimpleName());
    }

    @Override
    public void receive(Context context, Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context);

        QuinoaNotificationEventsManager notificationEventsManager =
                new QuinoaNotificationEventsManager(quinoaContext);

        HashSet<QuinoaNotificationEvent> uploadNotificationEvents = notificationEventsManager.getAllNotificationEvents();
        // An empty set schedules nothing, but the execution time below is still saved.
        TRACER.trace("Check for notification events and found : " + uploadNotificationEvents.size());

        ScheduledServiceManager scheduledServiceManager = getScheduledServiceManager(quinoaContext);
        scheduledServiceManager.saveLastExecutionTime(NotificationEventsCheckerReceiver.TAG);

        GcmNetworkManager gcmNetworkManager = getGcmNetworkManager(quinoaContext);
        for (QuinoaNotificationEvent event: uploadNotificationEvents) {
            Bundle bundle = new Bundle();
            bundle.putString(NotificationEventUploaderService.EXTRA_NOTIFICATION_ID, event.getNotificationId());
            bundle.putInt(NotificationEventUploaderService.EXTRA_EVENT_ACTION_ID, event.getActionId());
            bundle.putLong(NotificationEventUploaderService.EXTRA_EVENT_TIMESTAMP,  event.getEventTimestamp());
            // The task tag comes from getTag as id_action_timestamp, e.g. "n1_2_1000", so events
            // equal under equals produce the same tag.
            Task task = GcmNetworkManagerHelper.buildOneoffTask(NotificationEventUploaderService.class, event.getTag(), bundle);
            gcmNetworkManager.schedule(task);
        }
    }

    /**
     * Get the scheduled service manager
     * @param quinoaContext the quinoa context
     * @return a scheduled servie manager
     */
    protected ScheduledServiceManager getScheduledServiceManager(QuinoaContext quinoaContext) {
        return new ScheduledServiceManager(quinoaContext);
    }

    /**
     * Kept as a protected method so subclasses can supply a different GcmNetworkManager.
     */
    protected GcmNetworkManager getGcmNetworkManager(QuinoaContext quinoaContext) {
        return quinoaContext.getGcmNetworkManager();
    }
}
