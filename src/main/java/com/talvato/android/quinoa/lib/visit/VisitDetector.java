package com.talvato.android.quinoa.lib.visit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.events.AutoCloseableEventDataRecorder;
import com.talvato.android.quinoa.lib.events.EventDataDirectory;
import com.talvato.android.quinoa.lib.events.EventDataFile;
import com.talvato.android.quinoa.lib.events.EventDataFileRecorder;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventIdGenerator;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.events.IEventDataRecorder;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;

import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;

/**
 * Detects visits from location fixes taken at intervals. An alarm starts VisitToTimedPullerService
 * every intervalStationary ms (or intervalMoving ms while moving); it takes a fix and hands it to
 * processLocation. All state lives in the VisitDetectorConfigurator store, so any instance built
 * by VisitDetectorBuilder goes on where the last one stopped:
 * <ul>
 * <li>stationary: a fix farther than movingThreshold m from the arrival (or, before the first
 * arrival, from the oldest fix kept) means the device left. A departure is recorded when there was
 * an arrival, and the stage turns to moving.</li>
 * <li>moving: two fixes in a row less than stoppedMovingThreshold m apart mean the device stopped.
 * An arrival is recorded there and the stage turns to stationary.</li>
 * </ul>
 * Fixes less accurate than the stage allows are dropped. After noLocationResetTimeMs without a fix
 * the fixes kept are cleared. Each arrival and departure is written to its own event file, and the
 * sensor components are pulled into it for a while (see VisitToTimedPullerService).
 */
public class VisitDetector implements IEventItemSource {

    public static final long DEFAULT_INTERVAL_STATIONARY = TimeConstants.MINUTE.numMs(10);
    public static final long DEFAULT_INTERVAL_MOVING = TimeConstants.MINUTE.numMs(2);
    public static final long DEFAULT_LOC_REQUEST_EXPIRATION_MS = TimeConstants.SECOND.numMs(30);
    public static final long DEFAULT_LOC_REQUEST_INTERVAL_MS = TimeConstants.SECOND.numMs(5);
    public static final long DEFAULT_NO_LOCATION_RESET_TIME_MS = TimeConstants.HOUR.numMs(1);
    static final long DEFAULT_MOVING_THRESHOLD = 500;
    static final long DEFAULT_STOPPED_MOVING_THRESHOLD = 200;
    static final long DEFAULT_MAX_ACCURACY = 200;

    public static final String STAGE_STATIONARY = "stationary";
    public static final String STAGE_MOVING = "moving";

    static final int MAX_LOCATION_HISTORY = 10;

    /**
     * Fixes are processed one at a time in a process, whichever instance gets them.
     */
    private static final Object LOCK = new Object();

    private final QuinoaContext mQuinoaContext;
    private final VisitDetectorConfigurator mConfigurator;
    private final VisitEventsInfoKeeper mVisitEventsInfoKeeper;
    private final IEventDataRecorder mEventDataRecorder;
    private final AppContext mAppContext;

    public VisitDetector(QuinoaContext quinoaContext, VisitDetectorConfigurator configurator,
                         VisitEventsInfoKeeper visitEventsInfoKeeper, IEventDataRecorder eventDataRecorder,
                         AppContext appContext) {
        mQuinoaContext = quinoaContext;
        mConfigurator = configurator;
        mVisitEventsInfoKeeper = visitEventsInfoKeeper;
        mEventDataRecorder = eventDataRecorder;
        mAppContext = appContext;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public String getName() {
        return "VisitDetector";
    }

    /**
     * The recorder of the detector's own events, the regular event file.
     */
    public IEventDataRecorder getEventDataRecorder() {
        return mEventDataRecorder;
    }

    /**
     * Started means the location alarm is set.
     */
    public boolean isStarted() {
        return getAlarmIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void start() {
        record(SensorEventType.VD_START, "Visit detector started");
        setLocationUpdatesAlarm();
    }

    /**
     * Cancels the alarm and any location or sensor pulling in progress. The stored state is kept.
     */
    public void stop() {
        PendingIntent alarmIntent = getAlarmIntent(PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            mQuinoaContext.getAlarmManager().cancel(alarmIntent);
            alarmIntent.cancel();
        }
        mQuinoaContext.stopService(mQuinoaContext.createIntent(VisitToTimedPullerService.class));
        record(SensorEventType.VD_DEBUG, "Visit detector stopped");
    }

    /**
     * Sets (or resets) the repeating location alarm to the interval of the current stage.
     */
    public void setLocationUpdatesAlarm() {
        long interval = isMoving() ? getIntervalMoving() : getIntervalStationary();
        mQuinoaContext.getAlarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval,
                getAlarmIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private PendingIntent getAlarmIntent(int flags) {
        Intent intent = mQuinoaContext.createIntent(VisitToTimedPullerService.class)
                .setAction(VisitToTimedPullerService.ACTION_PULL_LOCATION);
        return mQuinoaContext.createServicePendingIntent(intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean isMoving() {
        return STAGE_MOVING.equals(mConfigurator.getCurrentStage());
    }

    /**
     * The largest accuracy radius, in meters, a fix may have in the current stage.
     */
    public long getMaxAccuracyForCurrentStage() {
        return isMoving() ? getMaxAccuracyTravelMs() : getMaxAccuracyStationaryMs();
    }

    /**
     * Runs the detection on one fix; see the class comment.
     */
    public void processLocation(Location location) {
        synchronized (LOCK) {
            LocationWrapper current = new LocationWrapper(location);
            String stage = mConfigurator.getCurrentStage();
            boolean moving = STAGE_MOVING.equals(stage);

            long maxAccuracy = getMaxAccuracyForCurrentStage();
            if (current.getAccuracy() > maxAccuracy) {
                record(SensorEventType.VD_BAD_LOCATION_ACCURACY,
                        "Accuracy " + current.getAccuracy() + " m is above " + maxAccuracy + " m");
                return;
            }

            Deque<LocationWrapper> history = mConfigurator.getLocationHistory();
            LocationWrapper last = history.peekLast();
            if (last != null && current.getTime() - last.getTime() > getNoLocationResetTimeMs()) {
                record(SensorEventType.VD_CLEAR_HISTORY, "No location for " + (current.getTime() - last.getTime()) + " ms");
                history.clear();
                last = null;
            }

            if (moving) {
                addToHistory(history, current);
                if (last == null) {
                    record(SensorEventType.VD_TRAVEL, "First location while moving");
                } else {
                    float distance = last.distanceTo(current);
                    record(SensorEventType.VD_DISTANCE_DIFF, String.valueOf(distance));
                    if (distance < getStoppedMovingThreshold()) {
                        history.clear();
                        history.add(current);
                        arrive(current);
                    } else {
                        record(SensorEventType.VD_TRAVEL, "Moved " + distance + " m");
                    }
                }
            } else {
                LocationWrapper arrival = mConfigurator.getLastArrival();
                LocationWrapper anchor = arrival != null ? arrival : history.peekFirst();
                float distance = anchor != null ? anchor.distanceTo(current) : 0f;
                if (anchor != null && distance > getMovingThreshold()) {
                    record(SensorEventType.VD_TOTAL_DISTANCE_TRAVELLED, String.valueOf(distance));
                    if (arrival != null) {
                        depart(arrival, last != null ? last : arrival);
                    }
                    mConfigurator.updateStage(STAGE_MOVING);
                    history.clear();
                    history.add(current);
                    record(SensorEventType.VD_TRAVEL, "Started moving");
                    setLocationUpdatesAlarm();
                } else {
                    addToHistory(history, current);
                    record(SensorEventType.VD_STATIONARY, "Within " + distance + " m");
                }
            }
            mConfigurator.saveLocationHistory(history);
        }
    }

    private void addToHistory(Deque<LocationWrapper> history, LocationWrapper location) {
        history.addLast(location);
        while (history.size() > MAX_LOCATION_HISTORY) {
            history.removeFirst();
        }
    }

    private void arrive(LocationWrapper arrival) {
        String parentCorrelationId = mConfigurator.generateAndSaveParentCorrelationId();
        long visitId = mConfigurator.getVisitId();
        mVisitEventsInfoKeeper.saveVisitInfo(parentCorrelationId, visitId, VisitType.ARRIVAL, null);
        mConfigurator.saveLastArrival(arrival);
        mConfigurator.updateStage(STAGE_STATIONARY);

        record(SensorEventType.VD_VISIT, "Arrival");
        String correlationId = writeVisit(visitId, VisitType.ARRIVAL, arrival, new Date(arrival.getTime()),
                Visit.EMPTY_DATE, parentCorrelationId);
        setLocationUpdatesAlarm();
        startSensorPulling(VisitType.ARRIVAL, visitId, parentCorrelationId, correlationId);
    }

    /**
     * The departure time is that of the last fix still at the place.
     */
    private void depart(LocationWrapper arrival, LocationWrapper lastAtPlace) {
        String parentCorrelationId = mConfigurator.loadParentCorrelationId();
        Map<String, RelatedVisitsInfo> visitsInfo = mVisitEventsInfoKeeper.getVisitsInfoByParentCorrelationIds();
        RelatedVisitsInfo relatedVisitsInfo = visitsInfo != null ? visitsInfo.get(parentCorrelationId) : null;
        long visitId = relatedVisitsInfo != null ? relatedVisitsInfo.getVisitId() : mConfigurator.getVisitId();
        mConfigurator.clearLastArrival();

        record(SensorEventType.VD_VISIT, "Departure");
        String correlationId = writeVisit(visitId, VisitType.DEPARTURE, arrival, new Date(arrival.getTime()),
                new Date(lastAtPlace.getTime()), parentCorrelationId);
        if (shouldCollectDepartureData()) {
            startSensorPulling(VisitType.DEPARTURE, visitId, parentCorrelationId, correlationId);
        } else {
            mEventDataRecorder.onEventOccured(this, new VisitEventItem(SensorEventType.SKIP_DEPARTURE_DATA_COLLECTION));
        }
    }

    /**
     * Writes the visit, at its place as PrivacyUtil allows it, to the event file of this end of the
     * visit, and returns the correlation id given to it.
     */
    private String writeVisit(long visitId, VisitType visitType, LocationWrapper place, Date arrivalDate,
                              Date departureDate, String parentCorrelationId) {
        String correlationId = UUID.randomUUID().toString();
        ObfuscatedLocation obfuscatedLocation = PrivacyUtil.obfuscateLocation(mQuinoaContext, place.toLocation());
        Visit visit = new Visit(visitId, visitType, obfuscatedLocation.getLatitude(), obfuscatedLocation.getLongitude(),
                place.getAccuracy(), arrivalDate, departureDate, correlationId, parentCorrelationId);

        EventDataFile visitFile = new EventDataFile(
                new EventDataDirectory(mQuinoaContext.getEventDirectory(EventType.REGULAR)),
                EventFileType.TO_BE_ANNOTATED,
                new VisitEventDataFileKeeper(mVisitEventsInfoKeeper, parentCorrelationId, visitId, visitType),
                EventDataFile.MAX_FILE_SIZE_IN_BYTES, EventDataFile.NUM_CHARACTERS_BEFORE_FLUSH);
        IEventDataRecorder visitRecorder = new AutoCloseableEventDataRecorder(new EventDataFileRecorder(visitFile,
                new EventItemJsonWriter(new TimeHelper(), new EventIdGenerator())));
        visitRecorder.onEventOccured(this, new VisitEventItem(visit, obfuscatedLocation.isObfuscated()));
        return correlationId;
    }

    private void startSensorPulling(VisitType visitType, long visitId, String parentCorrelationId, String correlationId) {
        Intent intent = mQuinoaContext.createIntent(VisitToTimedPullerService.class)
                .setAction(VisitToTimedPullerService.ACTION_START_PULLING)
                .putExtra(VisitToTimedPullerService.EXTRA_VISIT_TYPE, visitType.name())
                .putExtra(VisitToTimedPullerService.EXTRA_VISIT_ID, visitId)
                .putExtra(VisitToTimedPullerService.EXTRA_PARENT_CORRELATION_ID, parentCorrelationId)
                .putExtra(VisitToTimedPullerService.EXTRA_CORRELATION_ID, correlationId);
        mQuinoaContext.startService(intent);
    }

    /**
     * The "collect" value of the DEPART_DATA section; collecting when there is none.
     */
    private boolean shouldCollectDepartureData() {
        ConfigSettingsStatusResult result = new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));
        SensorConfigSettings settings = result != null ? result.getSensorConfigSettings() : null;
        GeneralConfigSection section = settings != null && settings.getGeneralSections() != null
                ? settings.getGeneralSections().get(GeneralConfigType.DEPART_DATA.toString()) : null;
        Boolean collect = section != null ? section.getBooleanValue("collect") : null;
        return collect == null || collect;
    }

    private void record(SensorEventType eventType, String message) {
        mEventDataRecorder.onEventOccured(this, new VisitEventItem(eventType, message, mConfigurator.getCurrentStage()));
    }

    public long getIntervalStationary() {
        return mConfigurator.getIntervalStationary(DEFAULT_INTERVAL_STATIONARY);
    }

    public void setIntervalStationary(long intervalStationary) {
        mConfigurator.saveIntervalStationary(intervalStationary);
    }

    public long getIntervalMoving() {
        return mConfigurator.getIntervalMoving(DEFAULT_INTERVAL_MOVING);
    }

    public void setIntervalMoving(long intervalMoving) {
        mConfigurator.saveIntervalMoving(intervalMoving);
    }

    public long getMovingThreshold() {
        return mConfigurator.getMovingThreshold(DEFAULT_MOVING_THRESHOLD);
    }

    public void setMovingThreshold(long movingThreshold) {
        mConfigurator.saveMovingThreshold(movingThreshold);
    }

    public long getStoppedMovingThreshold() {
        return mConfigurator.getStoppedMovingThreshold(DEFAULT_STOPPED_MOVING_THRESHOLD);
    }

    public void setStoppedMovingThreshold(long stoppedMovingThreshold) {
        mConfigurator.saveStoppedMovingThreshold(stoppedMovingThreshold);
    }

    public long getLocRequestExpirationMs() {
        return mConfigurator.getLocRequestExpirationMs(DEFAULT_LOC_REQUEST_EXPIRATION_MS);
    }

    public void setLocRequestExpirationMs(long locRequestExpirationMs) {
        mConfigurator.saveLocRequestExpirationMs(locRequestExpirationMs);
    }

    public long getLocRequestIntervalMs() {
        return mConfigurator.getLocRequestIntervalMs(DEFAULT_LOC_REQUEST_INTERVAL_MS);
    }

    public void setLocRequestIntervalMs(long locRequestIntervalMs) {
        mConfigurator.saveLocRequestIntervalMs(locRequestIntervalMs);
    }

    public long getMaxAccuracyTravelMs() {
        return mConfigurator.getMaxAccuracyTravelMs(DEFAULT_MAX_ACCURACY);
    }

    public void setMaxAccuracyTravelMs(long maxAccuracyTravelMs) {
        mConfigurator.saveMaxAccuracyTravelMs(maxAccuracyTravelMs);
    }

    public long getMaxAccuracyStationaryMs() {
        return mConfigurator.getMaxAccuracyStationaryMs(DEFAULT_MAX_ACCURACY);
    }

    public void setMaxAccuracyStationaryMs(long maxAccuracyStationaryMs) {
        mConfigurator.saveMaxAccuracyStationaryMs(maxAccuracyStationaryMs);
    }

    public long getNoLocationResetTimeMs() {
        return mConfigurator.getNoLocationResetTimeMs(DEFAULT_NO_LOCATION_RESET_TIME_MS);
    }

    public void setNoLocationResetTimeMs(long noLocationResetTimeMs) {
        mConfigurator.saveNoLocationResetTimeMs(noLocationResetTimeMs);
    }

    public int getConfigId() {
        return (int) mConfigurator.getConfigId();
    }

    public void setConfigId(int configId) {
        mConfigurator.saveConfigId(configId);
    }
}
