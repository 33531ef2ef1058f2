package com.talvato.android.quinoa.lib.notifications;

import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.BaseReceiver;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receiver base for the survey notification: it tells the host app what happened to the
 * notification and keeps each action for upload.
 */
public abstract class BaseNotificationReceiver extends BaseReceiver {

    public BaseNotificationReceiver(String tag) {
        super(tag);
    }

    /**
     * Broadcasts the action to the host app's own package only.
     */
    protected void notifyClients(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Stores the action for NotificationEventsCheckerReceiver to upload, and records it in the
     * visit detector's event file.
     */
    protected void saveAndLogEventAction(QuinoaContext quinoaContext, String notificationId, int action) {
        if (notificationId == null) {
            mTracer.trace("No notification id, action " + action + " not saved");
            return;
        }
        QuinoaNotificationEvent notificationEvent =
                new QuinoaNotificationEvent(notificationId, action, System.currentTimeMillis());
        new QuinoaNotificationEventsManager(quinoaContext).addNotificationEvent(notificationEvent);

        Map<String, String> data = new HashMap<>();
        data.put("notification_id", notificationId);
        data.put("action", String.valueOf(action));
        SensorEventType eventType = action == QuinoaNotificationEvent.ACTION_SENT
                ? SensorEventType.SN_NOTIFICATION_SENT : SensorEventType.SN_NOTIFICATION_ACTION;
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        visitDetector.getEventDataRecorder().onEventOccured(visitDetector, new GenericEventItem(new Date(), eventType, data));
    }
}
