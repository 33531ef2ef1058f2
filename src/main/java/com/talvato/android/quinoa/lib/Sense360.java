package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;

/**
 * Main Quinoa API class used to start the data collection process
 */
public class Sense360 {

    private static final Tracer TRACER = new Tracer("Sense360");

    /**
     * Starts Quinoa data collection in the context of the
     * app. Logs device info
     */
    public static int start(Context context) {
        // The public entry point always schedules the device info task.
        return start(context, true);
    }

    /**
     * Starts quinoa as long as the current app and its context are suited
     * for Quinoa
     */
    @VisibleForTesting
    static int start(Context context, boolean logDeviceInfo) {
        // Return codes: 4 means remotely deactivated, 3 means opted out, and 1 means not started
        // or an exception occurred. Any other value is the result of canStartService, where 0
        // means success.
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);

            if (logDeviceInfo) {
                logDeviceInfoAndCheckSdkState(quinoaContext);
            }

            SdkManager sdkManager = new SdkManager(quinoaContext);
            // Remote deactivation is checked before opt-out, so 4 is returned when both hold.
            if (!sdkManager.isSdkActive()) {
                TRACER.traceProductionDebugLog("Could not start since Quinoa SDK was deactivated remotely");
                return 4;
            }

            if (isUserOptedOut(context)) {
                TRACER.traceProductionDebugLog("Could not start since Quinoa SDK is in permanently stopped state");
                return 3;
            }

            TRACER.traceProductionDebugLog("Starting Quinoa SDK");
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            String userId = userDataManager.getUserId();

            // Quinoa apps require the email to be set at the time they are started
            // Other apps can start without
            if (shouldStart(quinoaContext.getAppId(), userId)) {
                return startService(quinoaContext, userId);
            } else {
                TRACER.trace("Not starting since app is Quinoa and no email");
            }
        } catch (Exception ex) {
            // Supress exception when cannot get quinoa context or quinoa context is not valid
        }
        // Reached when the start was skipped for lack of a user id or when an exception was
        // swallowed.
        return 1;
    }

    /**
     * Restarts Quinoa data collection already running in the
     * app. Does nothing if the user has not already started.
     */
    @VisibleForTesting
    static int restart(Context context) {
        try {
            TRACER.traceProductionDebugLog("Restarting Quinoa SDK");
            QuinoaContext quinoaContext = new QuinoaContext(context);
            SdkManager sdkManager = new SdkManager(quinoaContext);
            // Only a stored started state, or the default of true, leads to a restart.
            // start(context) also schedules the device info task.
            if (sdkManager.isSdkStarted()) {
                // The SDK is started let the SDK handle what it needs to do to restart
                return start(context);
            } else {
                // A stopped SDK still schedules the device info task, but 1 is returned.
                logDeviceInfoAndCheckSdkState(quinoaContext);
                TRACER.trace("Could not restart since Quinoa SDK is in stopped state");
            }
        } catch (Exception ex) {
            TRACER.traceWarning("restart", ex);
        }
        return 1;
    }

    @VisibleForTesting
    static void stop(Context context) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);

            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            DeviceServices deviceServices = new DeviceServices(quinoaContext);
            PermissionUtils permissionUtils = new PermissionUtils();
            PermissionChecker permissionChecker = new PermissionChecker(permissionUtils, false);
            ServiceController serviceController = new ServiceController(quinoaContext, userDataManager, deviceServices, permissionChecker);

            // Services and alarms are torn down before the started flag is cleared. If any step
            // throws, the exception is swallowed and the flag keeps its old value.
            serviceController.disableCollectorService();
            serviceController.disableContinuousEventsService();

            AlarmManager alarmManager = quinoaContext.getAlarmManager();
            GcmNetworkManager gcmNetworkManager = quinoaContext.getGcmNetworkManager();
            ConfigFileReader configFileReader = new ConfigFileReader();
            ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(quinoaContext);
            PeriodicServiceScheduler periodicServiceScheduler = new PeriodicServiceScheduler(
                    quinoaContext,
                    alarmManager,
                    gcmNetworkManager,
                    configFileReader,
                    scheduledServiceManager);
            periodicServiceScheduler.cancelAll();

            VisitDetectorBuilder.build(quinoaContext).stop();

            SdkManager sdkManager = new SdkManager(quinoaContext);
            // Only stop writes false here. startService writes true only after canStartService
            // returns 0.
            sdkManager.setSdkStarted(false);
        } catch (Exception ex) {
            // Supress exception when cannot get quinoa context or quinoa context is not valid
        }
    }

    public static void passDemographicData(@NonNull Context context, @NonNull DemographicData demographicData) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            userDataManager.saveDemographicData(demographicData);
        } catch (Exception ex) {
            TRACER.traceWarning("Failed to save demographic data", ex);
        }
    }

    /**
     * Only the Quinoa app itself needs a non-empty user id before starting; any other app id
     * passes.
     */
    private static boolean shouldStart(String appId, String userId) {
        if (appId.equals("com.talvato.android.quinoa")) {
            return !TextUtils.isEmpty(userId);
        }
        return true;
    }

    private static int startService(QuinoaContext quinoaContext, String userId) {
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        DeviceServices deviceServices = new DeviceServices(quinoaContext);
        PermissionUtils permissionUtils = new PermissionUtils();
        PermissionChecker permissionChecker = new PermissionChecker(permissionUtils, false);
        ServiceController serviceController = new ServiceController(quinoaContext, userDataManager, deviceServices, permissionChecker);

        // Without a user id, the device's sense id is used and saved as the user id
        if (TextUtils.isEmpty(userId)) {
            userId = new DeviceServices(quinoaContext).getSenseId();
            userDataManager.saveUserId(userId);
        }

        // The keep-alive alarm is scheduled before the checks, so it is set even when the status
        // is non-zero.
        serviceController.enableKeepAlive();

        TRACER.traceProductionDebugLog("Attempting to enable collector service for Quinoa SDK for user " + userId);

        int serviceStatus = serviceController.canStartService();
        // The started flag is stored before the collector service is started.
        if (serviceStatus == 0) {
            SdkManager sdkManager = new SdkManager(quinoaContext);
            sdkManager.setSdkStarted(true);
            serviceController.enableCollectorService();
        }

        return serviceStatus;
    }

    /**
     * Convenience method to opt out the user from Sense 360 SDK and stop all running services,
     * providing the callers with a way to stop the SDK. It will also set the
     * SdkManager.PERMANENT_STOP_KEY flag as true to guarantee that the service is not started
     * automatically; this flag is set to false when the user opts in again
     *
     * @param context the context that is used to stop the Sense360 SDK
     */
    public static void userOptOut(Context context) {
        // This is not wrapped in try, so an exception here reaches the caller. The flag is stored
        // before stop runs, so a failed stop still leaves the user opted out.
        QuinoaContext quinoaContext = new QuinoaContext(context);
        SdkManager sdkManager = new SdkManager(quinoaContext);
        sdkManager.setPermanentlyStopped(true);

        stop(context);
    }

    /**
     * Convenience method to opt in back the user and start the Sense360 SDK. It will
     * set the SdkManager.PERMANENT_STOP_KEY flag as false and trigger
     * {@link Sense360#start(Context)}, so any reason why the SDK cannot be started
     * also applies when the user opts in back
     *
     * @param context the context that is used to start the Sense360 SDK
     * @return 0 if the SDK could be started, otherwise the code of the reason it could not
     */
    public static int userOptIn(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        SdkManager sdkManager = new SdkManager(quinoaContext);
        // The flag is cleared before start runs, so the opt-out check passes. Remote deactivation
        // can still return 4.
        sdkManager.setPermanentlyStopped(false);
        return start(context);
    }

    /**
     * Check if the user has opted out of the SDK, in which case the SDK does not start
     * until the user opts in again
     *
     * @param context the context that is used to check opt in/out state
     * @return true if the user has opted out, false otherwise
     */
    public static boolean isUserOptedOut(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        SdkManager sdkManager = new SdkManager(quinoaContext);
        return sdkManager.isPermanentlyStopped();
    }

    /**
     * Schedules a one-off task to log device info and check the SDK state
     */
    private static void logDeviceInfoAndCheckSdkState(QuinoaContext quinoaContext) {
        // Runs in ConfigDownloadService under the tag "LogDeviceInfoAndCheckSdkState", scheduled
        // through GcmNetworkManager.
        OneoffTask task = GcmNetworkManagerHelper.buildOneoffTask(ConfigDownloadService.class, "LogDeviceInfoAndCheckSdkState");
        quinoaContext.getGcmNetworkManager().schedule(task);
    }
}
