// Stand-in for com.google.android.gms.gcm.GcmNetworkManager of play-services-gcm, which no
// registry serves. Tasks are kept by the platform AlarmManager: a one-off task fires at the start
// of its execution window, a periodic task every period (inexact). When an alarm fires, the task's
// GcmTaskService is started with SERVICE_ACTION_EXECUTE_TASK and runs onRunTask. The network and
// charging requirements and persistence over reboots are not enforced.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private final Context mContext;

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    /**
     * The tasks live in the AlarmManager, so any instance over the application serves them.
     */
    public static GcmNetworkManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new GcmNetworkManager(applicationContext != null ? applicationContext : context);
    }

    /**
     * A task with the tag and service of one already scheduled replaces it only when it is built
     * with updateCurrent; otherwise the earlier one stays.
     */
    public synchronized void schedule(Task task) {
        boolean periodic = task instanceof PeriodicTask;
        Intent intent = buildTaskIntent(mContext, task.getServiceName(), task.getTag())
                .putExtra(GcmTaskService.EXTRA_PERIODIC, periodic);
        if (task.getExtras() != null) {
            intent.putExtra(GcmTaskService.EXTRA_EXTRAS, task.getExtras());
        }
        if (!task.isUpdateCurrent() && findTaskIntent(mContext, intent) != null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long now = SystemClock.elapsedRealtime();
        if (periodic) {
            long periodMs = ((PeriodicTask) task).getPeriod() * 1000L;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + periodMs, periodMs, pendingIntent);
        } else {
            long startMs = ((OneoffTask) task).getWindowStart() * 1000L;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + startMs, pendingIntent);
        }
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        PendingIntent pendingIntent = findTaskIntent(mContext, buildTaskIntent(mContext, service.getName(), tag));
        if (pendingIntent != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The tag is the intent's data, so tasks of one service are told apart by PendingIntent.
     */
    static Intent buildTaskIntent(Context context, String serviceName, String tag) {
        return new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClassName(context, serviceName)
                .setData(Uri.fromParts("gcmtask", tag, null))
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
    }

    static PendingIntent findTaskIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }
}
