// Stand-in for com.google.android.gms.gcm.GcmTaskService of play-services-gcm, which no registry
// serves. Started by the alarms GcmNetworkManager sets: onRunTask runs on a worker thread, then
// the service stops itself for that start. A one-off task is forgotten once it has run.
package com.google.android.gms.gcm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";
    public static final String SERVICE_PERMISSION = "com.google.android.gms.permission.BIND_NETWORK_TASK_SERVICE";

    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";
    static final String EXTRA_PERIODIC = "periodic";

    public abstract int onRunTask(TaskParams taskParams);

    public void onInitializeTasks() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (SERVICE_ACTION_EXECUTE_TASK.equals(action)) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            final Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            if (!intent.getBooleanExtra(EXTRA_PERIODIC, false)) {
                PendingIntent pendingIntent = GcmNetworkManager.findTaskIntent(this,
                        GcmNetworkManager.buildTaskIntent(this, getClass().getName(), tag));
                if (pendingIntent != null) {
                    pendingIntent.cancel();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onRunTask(new TaskParams(tag, extras));
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "GcmTaskService-" + tag).start();
        } else if (SERVICE_ACTION_INITIALIZE.equals(action)) {
            onInitializeTasks();
            stopSelf(startId);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
