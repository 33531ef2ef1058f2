package com.talvato.android.quinoa.lib.playservices.activity;

/**
 * Starts and stops activity recognition updates, which are delivered to ActivityIntentService.
 */
public interface IActivityClientHandler {

    void startMonitoringActivity(long activityDetectionInterval);

    void stopMonitoringActivity();

    void stopMonitoringActivityIfNotStarted();
}
