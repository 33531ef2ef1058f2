/*
 * One-shot service that, on each start, asks ServiceController whether data collection may run. If
 * it may, the service enables all periodic scheduled work, starts the visit detector with the
 * downloaded sensor configuration and starts ContinuousEventsService. It then stops itself and
 * keeps no state between starts. Low-memory and trim-memory callbacks are recorded as events
 * through the recorder of a newly built visit detector. Each collaborator comes from an
 * overridable factory method, so a subclass or test can replace it.
 */
package com.talvato.android.quinoa.lib;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.errors.TopLevelExceptionHandlerHelper;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;
import com.talvato.android.quinoa.lib.visit.VisitDetectorController;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CollectorService extends BaseService {

    /**
     * Only the presence of these extras is checked; their values are ignored.
     */
    public static final String EXTRA_FORCE_RESTART = "extra_force_restart";
    public static final String EXTRA_CONFIG_UPDATED = "extra_config_updated";

    @Override
    public void create() {
        createTopLevelExceptionHandler();
    }

    @Override
    public int startCommand(Intent intent, int flags, int startId) {

        // A null intent leaves both flags false, and gathering is enabled as a normal start.
        boolean forceRestart = intent != null && intent.hasExtra(EXTRA_FORCE_RESTART);
        boolean configUpgraded = intent != null && intent.hasExtra(EXTRA_CONFIG_UPDATED);

        // When both extras are present, only FORCE_RESTART is logged. The config-updated flag does
        // nothing beyond this trace, because enableGathering receives only forceRestart.
        if (forceRestart) {
            mTracer.trace("Received FORCE_RESTART");
        }
        else if (configUpgraded) {
            mTracer.trace("Received CONFIG_UPDATED");
        }

        enableGathering(forceRestart);

        // The service stops right after dispatching; ongoing collection continues in the
        // scheduler, visit detector and ContinuousEventsService it started.
        this.stopSelf();

        return START_NOT_STICKY;
    }

    @Override
    public void destroy() {
        // Nothing to release; the service stops itself after each command
    }

    @Override
    public void lowMemory() {
        Map<String, String> data = new HashMap<String, String>();
        logLowMemoryEvent(SensorEventType.LOW_MEMORY, data);
    }

    @Override
    public void trimMemory(int level) {
        // Example: a trim level of 15 is stored as memory_level "15" before the shared fields are
        // added.
        Map<String, String> data = new HashMap<String, String>();
        data.put("memory_level", String.valueOf(level));
        logLowMemoryEvent(SensorEventType.TRIM_MEMORY, data);
    }

    private void enableGathering(boolean forceRestart) {

        UserDataManager userDataManager = getUserDataManager();

        ServiceController serviceController = createServiceController(userDataManager);
        // Result codes of ServiceController.canStartService()
        int canStartService = serviceController.canStartService();

        // Code 0 is the only result that starts anything. Codes 2, 5 and 8 only log, codes 6 and 7
        // are handled below, and any other code returns silently.
        if(canStartService == 0) {
            mTracer.traceProductionDebugLog("Enabling collector service for Quinoa SDK for user " + userDataManager.getUserId());

            PeriodicServiceScheduler periodicServiceScheduler = createPeriodicServiceScheduler();
            // Schedules are enabled before the detector and continuous collection start.
            periodicServiceScheduler.enableAll();

            startVisitDetector(forceRestart);
            startContinuousEventsDataCollection(forceRestart);
        } else if (canStartService == 2) {
            mTracer.trace("Failed to enable collector service: Attempt to run on an old Android version. Minimum supported version is " + BuildConfig.MIN_SUPPORTED_ANDROID_VERSION);
        }
        else if (canStartService == 8) {
            mTracer.trace("No Email. NOT starting service.");
        }
        else if (canStartService == 5) {
            mTracer.traceProductionDebugLog("Failed to enable collector service: Google Place Services not available");
        }
        else if (canStartService == 6 ||
                canStartService == 7) {
            // Only a forced restart broadcasts to PermissionRevokedReceiver; an ordinary start
            // with the permission missing just logs.
            if (forceRestart) {
                mTracer.trace("Permission with code " + canStartService + " was rejected. NOT starting service.");
                mQuinoaContext.getContext().sendBroadcast(mQuinoaContext.createIntent(PermissionRevokedReceiver.class));
            }
            else {
                mTracer.traceProductionDebugLog("Permission with code " + canStartService + " is not granted. NOT starting service.");
            }
        }
    }

    private void startVisitDetector(boolean forceRestart) {
        SensorConfigSettings sensorConfigSettings = loadConfig();
        VisitDetectorController visitDetectorController = createVisitDetectorController();
        // sensorConfigSettings is null when no configuration could be read, and it is passed on
        // unchanged.
        visitDetectorController.startVisitDetector(sensorConfigSettings, forceRestart);
    }

    /**
     * Each call builds a new VisitDetector and controller; nothing is cached between starts.
     */
    VisitDetectorController createVisitDetectorController() {
        VisitDetector visitDetector = buildVisitDetector();
        VisitDetectorController visitDetectorController = new VisitDetectorController(visitDetector);
        return visitDetectorController;
    }

    VisitDetector buildVisitDetector() {
        return VisitDetectorBuilder.build(mQuinoaContext);
    }

    @Nullable
    protected SensorConfigSettings loadConfig() {
        ConfigFileReader fileReader = new ConfigFileReader();
        final ConfigSettingsStatusResult loadedConfigSettings =
                fileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));

        // Returns null when the reader returns null for the configuration file path.
        return loadedConfigSettings != null ? loadedConfigSettings.getSensorConfigSettings() : null;
    }

    private void startContinuousEventsDataCollection(boolean forceRestart) {
        // Start the continuous events data collection
        Intent continuousEventsIntent = mQuinoaContext.createIntent(ContinuousEventsService.class);
        if (forceRestart) {
            // The FORCE_RESTART action is set only on forced starts; otherwise the intent carries
            // no action.
            continuousEventsIntent.setAction("com.talvato.android.quinoa.lib.action.FORCE_RESTART");
        }
        mQuinoaContext.startService(continuousEventsIntent);
    }

    private void logLowMemoryEvent(SensorEventType sensorEventType, Map<String, String> data) {
        // A separate VisitDetector is built only to reach its event data recorder.
        VisitDetector visitDetector = buildVisitDetector();

        data.put("component", "CollectorService");
        data.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
        // Adds the component name, the runtime's maximum heap in bytes and the device memory class
        // to the caller's map, and the recorded event carries that map.
        data.put("memory_class", String.valueOf(((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()));
        visitDetector.getEventDataRecorder().onEventOccured(visitDetector, new GenericEventItem(new Date(), sensorEventType, data));
    }

    protected PeriodicServiceScheduler createPeriodicServiceScheduler() {
        AlarmManager alarmManager = mQuinoaContext.getAlarmManager();
        GcmNetworkManager gcmNetworkManager = mQuinoaContext.getGcmNetworkManager();
        ConfigFileReader configFileReader = new ConfigFileReader();
        ScheduledServiceManager scheduledServiceManager = new ScheduledServiceManager(mQuinoaContext);
        return new PeriodicServiceScheduler(mQuinoaContext, alarmManager, gcmNetworkManager, configFileReader, scheduledServiceManager);
    }

    protected ServiceController createServiceController(UserDataManager userDataManager) {
        DeviceServices deviceServices = new DeviceServices(mQuinoaContext);
        PermissionChecker permissionChecker = new PermissionChecker(new PermissionUtils(), false);
        return new ServiceController(mQuinoaContext, userDataManager, deviceServices, permissionChecker);
    }

    protected UserDataManager getUserDataManager() {
        return new UserDataManager(mQuinoaContext);
    }

    protected void createTopLevelExceptionHandler() {
        // Called from create, so the handler is installed once per service instance before any
        // start command runs.
        TopLevelExceptionHandlerHelper.createTopLevelExceptionHandler();
    }
}
