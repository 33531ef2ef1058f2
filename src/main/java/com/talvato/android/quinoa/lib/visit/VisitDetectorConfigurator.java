/*
 * Persists the visit detector's working state and tuning settings in the shared-preferences store
 * named by VISIT_STORE. Objects such as the last arrival and the location history are stored as
 * JSON produced by the Gson instance passed in, and an empty string means nothing is stored. The
 * stage, the parent correlation id and the visit counter are plain strings, and the tuning
 * settings and config id are longs. Every write goes through one of the two updateKey overloads,
 * which commit synchronously, so a value is persisted before the call returns. Every read goes
 * straight to the store with a default.
 */
package com.talvato.android.quinoa.lib.visit;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public class VisitDetectorConfigurator {
    /**
     * Name of the preferences file; all keys below live in this single store.
     */
    static final String VISIT_STORE = "visit_store";

    static final String LAST_ARRIVAL_KEY = "LAST_ARRIVAL";
    static final String LOCATION_HISTORY_KEY = "visit_location_history";
    static final String VD_STAGE_KEY = "visit_detector_stage";
    static final String PARENT_CORRELATION_ID_KEY = "parent_correlation_id";
    static final String VISIT_ID_KEY = "visit_id";
    static final String INTERVAL_STATIONARY_KEY = "interval_stationary";
    static final String INTERVAL_MOVING_KEY = "interval_moving";
    static final String MOVING_THRESHOLD_KEY = "moving_threshold";
    static final String STOPPED_MOVING_THRESHOLD_KEY = "stopped_moving_threshold";
    static final String LOC_REQUEST_EXPIRATION_MS_KEY = "loc_request_expiration_ms";
    static final String LOC_REQUEST_INTERVAL_MS_KEY = "loc_request_interval_ms";
    static final String MAX_ACCURACY_TRAVEL_MS_KEY = "max_accuracy_travel_ms";
    static final String MAX_ACCURACY_STATIONARY_MS_KEY = "max_accuracy_stationary_ms";
    static final String NO_LOCATION_RESET_TIME_MS_KEY = "no_location_reset_time_ms";
    static final String CONFIG_ID_KEY = "config_id";

    /**
     * Used both for reads and, through edit(), for every write.
     */
    private SharedPreferences mReader;
    private Gson mGson;

    /**
     * A TypeToken is needed because a plain ArrayDeque class literal would lose the element type
     * to erasure, and Gson could then not rebuild LocationWrapper objects.
     */
    protected Type locationDequeType = new TypeToken<ArrayDeque<LocationWrapper>>() {}.getType();

    public VisitDetectorConfigurator(QuinoaContext context, Gson gson) {
        mReader = context.getMultiProcessSharedPreferences(VISIT_STORE);
        mGson = gson;
    }

    public void saveLastArrival(LocationWrapper lastArrival) {
        updateKey(LAST_ARRIVAL_KEY, mGson.toJson(lastArrival));
    }

    /**
     * Removes the key outright, whereas clearLocationHistory writes an empty string; both are read
     * back as nothing stored.
     */
    public void clearLastArrival() {
        SharedPreferences.Editor editor = mReader.edit();
        editor.remove(LAST_ARRIVAL_KEY);
        editor.commit();
    }

    /**
     * Returns null when no arrival was saved or it was cleared, so callers must check for null.
     */
    public LocationWrapper getLastArrival() {
        String lastArrivalJson = mReader.getString(LAST_ARRIVAL_KEY, "");
        LocationWrapper lastArrival = null;
        if (!TextUtils.isEmpty(lastArrivalJson)) {
            lastArrival = mGson.fromJson(lastArrivalJson, LocationWrapper.class);
        }
        return lastArrival;
    }

    public void saveLocationHistory(Deque<LocationWrapper> locationHistory) {
        updateKey(LOCATION_HISTORY_KEY, mGson.toJson(locationHistory));
    }

    public void clearLocationHistory() {
        // The empty string is the marker that getLocationHistory turns into a fresh empty deque.
        updateKey(LOCATION_HISTORY_KEY, "");
    }

    /**
     * Never returns null when the key is absent or empty: it returns a new ArrayDeque with initial
     * capacity 2.
     */
    public Deque<LocationWrapper> getLocationHistory() {
        String locationHistoryJson = mReader.getString(LOCATION_HISTORY_KEY, "");
        if (!TextUtils.isEmpty(locationHistoryJson)) {
            return mGson.fromJson(locationHistoryJson, locationDequeType);
        }
        return new ArrayDeque<>(2);
    }

    public void updateStage(String stage) {
        updateKey(VD_STAGE_KEY, stage);
    }

    public String getCurrentStage() {
        // A detector that never stored a stage is reported as "stationary".
        return mReader.getString(VD_STAGE_KEY, "stationary");
    }

    /**
     * Creates a random UUID and commits it before returning it, so a later loadParentCorrelationId
     * reads the same value.
     */
    public String generateAndSaveParentCorrelationId() {
        String parentCorrelationId = UUID.randomUUID().toString();
        updateKey(PARENT_CORRELATION_ID_KEY, parentCorrelationId);
        return parentCorrelationId;
    }

    public String loadParentCorrelationId() {
        // When nothing was saved, a new random UUID is returned on each call and is not stored, so
        // two such calls give different ids.
        return mReader.getString(PARENT_CORRELATION_ID_KEY, UUID.randomUUID().toString());
    }

    /**
     * Despite the getter name, this increments a counter. It reads the stored string (default
     * "0"), adds 1, commits the result and returns it. The first call gives 1, the next 2, and so
     * on. The counter is kept as a string, not a long.
     */
    public long getVisitId() {
        long visitId = Long.valueOf(mReader.getString(VISIT_ID_KEY, String.valueOf(0))) + 1L;
        updateKey(VISIT_ID_KEY, Long.toString(visitId));
        return visitId;
    }

    /**
     * Each save/get pair below stores one long setting under its own key, and the getter falls
     * back to the caller's default until a value is saved.
     */
    public void saveIntervalStationary(long intervalStationary) {
        updateKey(INTERVAL_STATIONARY_KEY, intervalStationary);
    }

    public long getIntervalStationary(long defaultValue) {
        return mReader.getLong(INTERVAL_STATIONARY_KEY, defaultValue);
    }

    public void saveIntervalMoving(long intervalMoving) {
        updateKey(INTERVAL_MOVING_KEY, intervalMoving);
    }

    public long getIntervalMoving(long defaultValue) {
        return mReader.getLong(INTERVAL_MOVING_KEY, defaultValue);
    }

    public void saveMovingThreshold(long movingThreshold) {
        updateKey(MOVING_THRESHOLD_KEY, movingThreshold);
    }

    public long getMovingThreshold(long defaultValue) {
        return mReader.getLong(MOVING_THRESHOLD_KEY, defaultValue);
    }

    public void saveStoppedMovingThreshold(long stoppedMovingThreshold) {
        updateKey(STOPPED_MOVING_THRESHOLD_KEY, stoppedMovingThreshold);
    }

    public long getStoppedMovingThreshold(long defaultValue) {
        return mReader.getLong(STOPPED_MOVING_THRESHOLD_KEY, defaultValue);
    }

    public void saveLocRequestExpirationMs(long locRequestExpirationMs) {
        updateKey(LOC_REQUEST_EXPIRATION_MS_KEY, locRequestExpirationMs);
    }

    public long getLocRequestExpirationMs(long defaultValue) {
        return mReader.getLong(LOC_REQUEST_EXPIRATION_MS_KEY, defaultValue);
    }

    public void saveLocRequestIntervalMs(long locRequestIntervalMs) {
        updateKey(LOC_REQUEST_INTERVAL_MS_KEY, locRequestIntervalMs);
    }

    public long getLocRequestIntervalMs(long defaultValue) {
        return mReader.getLong(LOC_REQUEST_INTERVAL_MS_KEY, defaultValue);
    }

    public void saveMaxAccuracyTravelMs(long maxAccuracyTravelMs) {
        updateKey(MAX_ACCURACY_TRAVEL_MS_KEY, maxAccuracyTravelMs);
    }

    public long getMaxAccuracyTravelMs(long defaultValue) {
        return mReader.getLong(MAX_ACCURACY_TRAVEL_MS_KEY, defaultValue);
    }

    public void saveMaxAccuracyStationaryMs(long maxAccuracyStationaryMs) {
        updateKey(MAX_ACCURACY_STATIONARY_MS_KEY, maxAccuracyStationaryMs);
    }

    public long getMaxAccuracyStationaryMs(long defaultValue) {
        return mReader.getLong(MAX_ACCURACY_STATIONARY_MS_KEY, defaultValue);
    }

    public void saveNoLocationResetTimeMs(long noLocationResetTimeMs) {
        updateKey(NO_LOCATION_RESET_TIME_MS_KEY, noLocationResetTimeMs);
    }

    public long getNoLocationResetTimeMs(long defaultValue) {
        return mReader.getLong(NO_LOCATION_RESET_TIME_MS_KEY, defaultValue);
    }

    public void saveConfigId(long configId) {
        updateKey(CONFIG_ID_KEY, configId);
    }

    public long getConfigId() {
        // Falls back to -1, the same value the controller uses when it has no sensor settings.
        return mReader.getLong(CONFIG_ID_KEY, -1L);
    }

    /**
     * commit() writes synchronously and blocks the caller until the store is updated.
     */
    private void updateKey(String key, String value) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void updateKey(String key, long value) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
