package com.talvato.android.quinoa.lib.visit;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.BaseService;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.BuilderFactory;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSection;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventDataFile;
import com.talvato.android.quinoa.lib.events.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.events.EventDataRecorderAsync;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.IEventDataRecorder;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The visit detector's worker, on the main thread:
 * <ul>
 * <li>ACTION_PULL_LOCATION, sent by the visit detector's alarm: asks Play services for fixes for up
 * to locRequestExpirationMs and hands the visit detector the first fix accurate enough for its
 * stage, or the most accurate one when the time is up.</li>
 * <li>ACTION_START_PULLING, sent on an arrival or a departure: runs the sensor components of the
 * config (its COMPONENTS) for the "intervalMs" of its SENSOR_PULL_INTERVAL section, recording
 * into the event file of that end of the visit, which VisitAnnotatorService annotates later. A new
 * visit end stops the pulling in progress.</li>
 * </ul>
 * The service stops itself when neither runs.
 */
public class VisitToTimedPullerService extends BaseService {

    public static final String ACTION_PULL_LOCATION = "com.talvato.android.quinoa.lib.action.PULL_LOCATION";
    public static final String ACTION_START_PULLING = "com.talvato.android.quinoa.lib.action.START_PULLING";
    public static final String EXTRA_VISIT_TYPE = "extra_visit_type";
    public static final String EXTRA_VISIT_ID = "extra_visit_id";
    public static final String EXTRA_PARENT_CORRELATION_ID = "extra_parent_correlation_id";
    public static final String EXTRA_CORRELATION_ID = "extra_correlation_id";

    static final long DEFAULT_PULL_DURATION_MS = TimeConstants.MINUTE.numMs(5);

    /**
     * The recorder of the sensor pulling in progress, null when none runs. VisitAnnotatorService
     * leaves its file alone.
     */
    public static volatile IEventDataRecorder mEventDataRecorder;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ISensorEventProducer> mProducers = new ArrayList<>();
    private ILocationClientHandler mLocationClientHandler;
    private LocationPull mLocationPull;
    private int mLastStartId;

    private final Runnable mLocationPullTimeout = new Runnable() {
        @Override
        public void run() {
            finishLocationPull();
        }
    };

    private final Runnable mStopSensorPulling = new Runnable() {
        @Override
        public void run() {
            stopSensorPulling();
            stopIfIdle();
        }
    };

    @Override
    protected void create() {
    }

    @Override
    protected int startCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PULL_LOCATION.equals(action)) {
            startLocationPull();
        } else if (ACTION_START_PULLING.equals(action)) {
            startSensorPulling(intent);
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacks(mLocationPullTimeout);
        if (mLocationPull != null) {
            mLocationClientHandler.stopMonitoringLocation(mLocationPull);
            mLocationPull = null;
        }
        stopSensorPulling();
    }

    @Override
    protected void lowMemory() {
    }

    @Override
    protected void trimMemory(int level) {
    }

    // region Location pull

    /**
     * A pull already running is left to finish.
     */
    @SuppressWarnings("deprecation")
    private void startLocationPull() {
        if (mLocationPull != null) {
            return;
        }
        VisitDetector visitDetector = VisitDetectorBuilder.build(mQuinoaContext);
        long expirationMs = visitDetector.getLocRequestExpirationMs();
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(visitDetector.getLocRequestIntervalMs())
                .setFastestInterval(visitDetector.getLocRequestIntervalMs())
                .setExpirationDuration(expirationMs);
        mLocationPull = new LocationPull(visitDetector.getMaxAccuracyForCurrentStage());
        mLocationClientHandler = new SenseGoogleApiFactory().getLocationClientHandler(mQuinoaContext);
        mLocationClientHandler.startMonitoringLocation(locationRequest, mLocationPull);
        mHandler.postDelayed(mLocationPullTimeout, expirationMs);
    }

    private void onPulledLocation(LocationPull locationPull, Location location) {
        if (locationPull != mLocationPull) {
            return;
        }
        if (locationPull.mBestLocation == null || location.getAccuracy() < locationPull.mBestLocation.getAccuracy()) {
            locationPull.mBestLocation = location;
        }
        if (location.getAccuracy() <= locationPull.mMaxAccuracy) {
            finishLocationPull();
        }
    }

    private void finishLocationPull() {
        LocationPull locationPull = mLocationPull;
        if (locationPull == null) {
            return;
        }
        mLocationPull = null;
        mHandler.removeCallbacks(mLocationPullTimeout);
        mLocationClientHandler.stopMonitoringLocation(locationPull);

        VisitDetector visitDetector = VisitDetectorBuilder.build(mQuinoaContext);
        if (locationPull.mBestLocation != null) {
            visitDetector.processLocation(locationPull.mBestLocation);
        } else {
            visitDetector.getEventDataRecorder().onEventOccured(visitDetector,
                    new VisitEventItem(SensorEventType.VD_DEBUG, "No location received"));
        }
        stopIfIdle();
    }

    /**
     * Fixes arrive on the Play services client's thread and are handled on the main thread.
     */
    private class LocationPull implements LocationListener {
        private final long mMaxAccuracy;
        private Location mBestLocation;

        LocationPull(long maxAccuracy) {
            mMaxAccuracy = maxAccuracy;
        }

        @Override
        public void onLocationChanged(final Location location) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPulledLocation(LocationPull.this, location);
                }
            });
        }

        @Override
        public String toString() {
            return "LocationPull{mMaxAccuracy=" + mMaxAccuracy + '}';
        }
    }

    // endregion

    // region Sensor pulling

    private void startSensorPulling(Intent intent) {
        stopSensorPulling();
        SensorConfigSettings sensorConfigSettings = loadConfig();
        if (sensorConfigSettings == null) {
            mTracer.trace("No config, no sensors pulled");
            return;
        }
        VisitType visitType = VisitType.valueOf(intent.getStringExtra(EXTRA_VISIT_TYPE));
        long visitId = intent.getLongExtra(EXTRA_VISIT_ID, -1L);
        String parentCorrelationId = intent.getStringExtra(EXTRA_PARENT_CORRELATION_ID);
        String correlationId = intent.getStringExtra(EXTRA_CORRELATION_ID);

        UserDataManager userDataManager = new UserDataManager(mQuinoaContext);
        AppContext appContext = new AppContext(sensorConfigSettings.getConfigId(),
                userDataManager.getUserId(),
                userDataManager.getAdUserId(),
                userDataManager.isLimitAdTrackingEnabled(),
                mQuinoaContext.getAppId(),
                mQuinoaContext.getAppVersion(),
                correlationId, parentCorrelationId, visitId);

        EventDataFile eventDataFile = new EventDataFile(
                new EventDataDirectory(mQuinoaContext.getEventDirectory(EventType.REGULAR)),
                EventFileType.TO_BE_ANNOTATED,
                new VisitEventDataFileKeeper(new VisitEventsInfoKeeper(mQuinoaContext), parentCorrelationId, visitId, visitType),
                EventDataFile.MAX_FILE_SIZE_IN_BYTES, EventDataFile.NUM_CHARACTERS_BEFORE_FLUSH);
        IEventDataRecorder eventDataRecorder = new EventDataRecorderAsync(new EventDataFileRecorder(eventDataFile,
                new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator())));

        BuilderFactory builderFactory = new BuilderFactory();
        for (SensorConfigSection section : sensorConfigSettings.getSensorSections()) {
            SensorComponentType componentType = section.getSectionType();
            try {
                ISensorEventProducer producer = builderFactory.createBuilder(componentType)
                        .build(section, appContext, mQuinoaContext);
                if (producer == null) {
                    mTracer.trace("No producer built for " + componentType);
                    continue;
                }
                producer.addCallback(eventDataRecorder);
                producer.start(mQuinoaContext);
                mProducers.add(producer);
            } catch (UnableToBuildSensorProducerException e) {
                mTracer.trace(componentType + " skipped: " + e.getMessage());
            } catch (Exception e) {
                mTracer.traceError(e);
            }
        }
        mEventDataRecorder = eventDataRecorder;
        mTracer.trace("Pulling " + mProducers.size() + " components for the " + visitType.description + " of visit " + visitId);
        mHandler.postDelayed(mStopSensorPulling, getPullDurationMs(sensorConfigSettings));
    }

    private void stopSensorPulling() {
        mHandler.removeCallbacks(mStopSensorPulling);
        IEventDataRecorder eventDataRecorder = mEventDataRecorder;
        if (eventDataRecorder == null) {
            return;
        }
        for (ISensorEventProducer producer : mProducers) {
            try {
                producer.removeCallback(eventDataRecorder);
                producer.stop(mQuinoaContext);
            } catch (Exception e) {
                mTracer.traceError(e);
            }
        }
        mProducers.clear();
        eventDataRecorder.flush();
        mEventDataRecorder = null;
    }

    private long getPullDurationMs(SensorConfigSettings sensorConfigSettings) {
        GeneralConfigSection section = sensorConfigSettings.getGeneralSections() != null
                ? sensorConfigSettings.getGeneralSections().get(GeneralConfigType.SENSOR_PULL_INTERVAL.toString()) : null;
        Long intervalMs = section != null ? section.getLongValue("intervalMs") : null;
        return intervalMs != null && intervalMs > 0 ? intervalMs : DEFAULT_PULL_DURATION_MS;
    }

    // endregion

    @Nullable
    private SensorConfigSettings loadConfig() {
        ConfigSettingsStatusResult result =
                new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));
        return result != null ? result.getSensorConfigSettings() : null;
    }

    private void stopIfIdle() {
        if (mLocationPull == null && mEventDataRecorder == null) {
            stopSelf(mLastStartId);
        }
    }
}
