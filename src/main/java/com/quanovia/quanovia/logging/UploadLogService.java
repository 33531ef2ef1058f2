/*
 * Uploads the log file on a background worker: start() queues this IntentService, and
 * onHandleIntent freezes WelrevikLog file writes, runs the LogsAsyncTask body synchronously, then
 * resumes file writes, reporting any exception to Crashlytics.
 */
package com.quanovia.quanovia.logging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

public class UploadLogService extends IntentService {

    public static void start(Context context) {
        Intent intent = new Intent(context, UploadLogService.class);
        context.startService(intent);
    }

    public UploadLogService() {
        super("UploadLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LogsAsyncTask logs = new LogsAsyncTask(getApplicationContext(), null);
            WelrevikLog.stopLogging();
            // Called directly, so the work runs on this service's worker thread before logging
            // resumes.
            logs.doInBackground("");
            WelrevikLog.continueLogging();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
