/*
 * Base class for GCM network manager tasks that run only while the SDK reports itself started.
 * Scheduled runs arrive through onRunTask. An intent with ACTION_INSTANT_RUN runs the same runTask
 * on a new thread, bypassing the scheduler. Both paths build a fresh QuinoaContext and SdkManager
 * and lock on the service instance, so a scheduled run and an instant run never execute runTask at
 * the same time. onInitializeTasks reschedules through initializeTask only when every precondition
 * holds.
 */
package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public abstract class BaseGcmTaskService extends GcmTaskService {

    public static final String ACTION_INSTANT_RUN = "action_instant_run";

    /**
     * getClass runs on the concrete instance, so the tracer is named after the subclass.
     */
    protected final Tracer tracer = new Tracer(getClass().getSimpleName());

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        // A null intent stops only this start id and returns 2 without calling the superclass.
        if (intent == null) {
            stopSelf(startId);
            return 2;
        }
        final String action = intent.getAction();

        // Instant runs are handled here and never reach GcmTaskService; every other intent goes to
        // the superclass.
        if (action != null && action.equals(ACTION_INSTANT_RUN)) {
            final Bundle extras = intent.getExtras();
            runOnWorkerThread(extras, startId);
            return 2;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        try {
            final QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
            final SdkManager sdkManager = new SdkManager(quinoaContext);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            DeviceServices deviceServices = new DeviceServices(quinoaContext);

            // All four conditions must hold to reinitialize. Otherwise the else-if chain logs only
            // the first failing reason, checked in this order: Android version, Google Play
            // Services, user id, and finally the SDK state.
            if (ServiceController.isRunningOnProperAndroidVersion() &&
                    sdkManager.isSdkStarted() &&
                    userDataManager.hasUserId() &&
                    deviceServices.isGooglePlayServicesAvailable()) {

                tracer.trace("Reinitializing task: Sense360 started");
                initializeTask(quinoaContext);
            } else if (!ServiceController.isRunningOnProperAndroidVersion()) {
                tracer.traceWarning("Reinitializing task: Not running on proper Android version");
            } else if (!deviceServices.isGooglePlayServicesAvailable()) {
                tracer.traceWarning("Reinitializing task: Missing proper version of Google Play Services");
            } else if (!userDataManager.hasUserId()) {
                tracer.traceWarning("Reinitializing task: Missing user id");
            }
            else {
                tracer.traceWarning("Reinitializing task: Sense360 not started");
            }
        } catch (Exception exception) {
            tracer.traceError(exception);
        }
    }
    @Override
    public int onRunTask(TaskParams taskParams) {
        try {
            synchronized (this) {
                QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
                SdkManager sdkManager = new SdkManager(quinoaContext);

                // A tag containing LogDeviceInfoAndCheckSdkState runs even when the SDK is
                // stopped; every other task is skipped.
                if (sdkManager.isSdkStarted() || taskParams.getTag().contains("LogDeviceInfoAndCheckSdkState")){
                    return  runTask(taskParams);
                } else {
                    tracer.traceWarning("Skipping task execution because Sense360 is not started");
                }
            }
        } catch (Exception exception) {
            tracer.traceError(exception);
        } catch (IncompatibleClassChangeError error) {
            tracer.traceError(new Exception(error));
        }
        // Reached when the task is skipped or throws, so both cases report RESULT_FAILURE.
        return GcmNetworkManager.RESULT_FAILURE;
    }

    private void runOnWorkerThread(final Bundle extras, final int startId) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the same lock as onRunTask, so instant and scheduled runs do
                            // not overlap.
                            synchronized (BaseGcmTaskService.this) {
                                QuinoaContext quinoaContext = new QuinoaContext(getApplicationContext());
                                SdkManager sdkManager = new SdkManager(quinoaContext);
                                if (sdkManager.isSdkStarted()) {
                                    // The result of runTask is ignored on this path.
                                    runTask(new TaskParams(getClass().getSimpleName(), extras));
                                } else {
                                    tracer.traceWarning("Skipping task execution because Sense360 is not started");
                                }
                            }
                        }
                        catch (Exception exception) {
                            tracer.traceError(exception);
                        }
                        catch (IncompatibleClassChangeError error) {
                            tracer.traceError(new Exception(error));
                        }
                        finally {
                            // Stopping by start id in finally ends this start request whether the
                            // task ran, was skipped or failed.
                            stopSelf(startId);
                        }
                    }
                }
        ).start();
    }

    public abstract void initializeTask(QuinoaContext quinoaServiceContext);

    public abstract int runTask(TaskParams taskParams);

}
