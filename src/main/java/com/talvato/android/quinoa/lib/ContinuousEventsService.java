package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.events.ContinuousEventsController;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventDataFile;
import com.talvato.android.quinoa.lib.events.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.events.EventDataRecorderAsync;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.IEventDataRecorder;
import com.talvato.android.quinoa.lib.events.PreferencesEventDataFileKeeper;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;

/**
 * Runs the continuous components of the config (its CONTINUOUS sections) for as long as there are
 * any, recording into the continuous event file. Each start applies the current config; the
 * action FORCE_RESTART rebuilds every component. Started by CollectorService, stopped by
 * ServiceController.
 */
public class ContinuousEventsService extends BaseService {

    public static final String ACTION_FORCE_RESTART = "com.talvato.android.quinoa.lib.action.FORCE_RESTART";
    /**
     * Key of the continuous event file in the PreferencesEventDataFileKeeper store.
     */
    public static final String EVENT_FILE_KEY = "continuous_events";

    /**
     * The application context, once the service was created in this process. Tracer records
     * errors through it.
     */
    public static volatile Context sContext;

    /**
     * The recorder of the running components, null when none run. EventUploadingService leaves
     * its file alone.
     */
    public static volatile IEventDataRecorder mEventDataRecorder;

    private static volatile boolean sIsRunning;

    private ContinuousEventsController mContinuousEventsController;

    /**
     * Whether continuous components are running in this process.
     */
    public static boolean isRunning() {
        return sIsRunning;
    }

    @Override
    protected void create() {
        sContext = getApplicationContext();
    }

    @Override
    protected int startCommand(Intent intent, int flags, int startId) {
        boolean forceRestart = intent != null && ACTION_FORCE_RESTART.equals(intent.getAction());
        if (forceRestart) {
            stopDataCollection();
        }

        SensorConfigSettings sensorConfigSettings = loadConfig();
        if (mContinuousEventsController == null) {
            mEventDataRecorder = createEventDataRecorder();
            mContinuousEventsController = new ContinuousEventsController(mQuinoaContext, new BuilderFactory(), mEventDataRecorder);
        }
        mContinuousEventsController.startDataCollection(sensorConfigSettings, buildAppContext(sensorConfigSettings), false);
        sIsRunning = mContinuousEventsController.isStarted();

        if (!sIsRunning) {
            mTracer.trace("No continuous components to run");
            stopDataCollection();
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void destroy() {
        stopDataCollection();
    }

    @Override
    protected void lowMemory() {
    }

    @Override
    protected void trimMemory(int level) {
    }

    /**
     * The flush at the end also ends the recorder's thread, so a new start builds a new
     * controller and recorder.
     */
    private void stopDataCollection() {
        if (mContinuousEventsController != null) {
            mContinuousEventsController.stopDataCollection();
            mContinuousEventsController = null;
        }
        mEventDataRecorder = null;
        sIsRunning = false;
    }

    private IEventDataRecorder createEventDataRecorder() {
        EventDataFile eventDataFile = new EventDataFile(
                new EventDataDirectory(mQuinoaContext.getEventDirectory(EventType.CONTINUOUS)),
                EventFileType.CONTINUOUS,
                new PreferencesEventDataFileKeeper(mQuinoaContext, EVENT_FILE_KEY),
                EventDataFile.MAX_FILE_SIZE_IN_BYTES, EventDataFile.NUM_CHARACTERS_BEFORE_FLUSH);
        return new EventDataRecorderAsync(new EventDataFileRecorder(eventDataFile,
                new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator())));
    }

    private AppContext buildAppContext(@Nullable SensorConfigSettings sensorConfigSettings) {
        UserDataManager userDataManager = new UserDataManager(mQuinoaContext);
        return new AppContext(sensorConfigSettings != null ? sensorConfigSettings.getConfigId() : -1,
                userDataManager.getUserId(),
                userDataManager.getAdUserId(),
                userDataManager.isLimitAdTrackingEnabled(),
                mQuinoaContext.getAppId(),
                mQuinoaContext.getAppVersion(),
                "", "", -1L);
    }

    @Nullable
    private SensorConfigSettings loadConfig() {
        ConfigSettingsStatusResult result =
                new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));
        return result != null ? result.getSensorConfigSettings() : null;
    }
}
