package com.ixtaren.internal.pilgrim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtaren.api.types.NextPing;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.PilgrimConfig;
import com.ixtaren.internal.api.types.StateMachineConfig;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.pilgrim.LogLevel;

import java.util.Objects;

/**
 * The SDK's working settings: the configuration last sent by the server (each value has a default
 * until the server sends one), the address of that server, and the engine's own state (stop
 * region, next ping, sleep, low-battery mode). Kept in its own SharedPreferences file by
 * {@link #save(Context)} and read back by {@link #init(Context)}.
 */
public class PilgrimSettings {
    private static final String FILE = "pilgrimsdk_settings";
    private static final String CONFIG = "config";
    private static final String API_BASE_URL = "api_base_url";
    private static final String STOP_DETECTION_ALGO = "stop_detection_algo";
    private static final String SLEEP_UNTIL = "sleep_until";
    private static final String NEXT_PING = "next_ping";
    private static final String STOP_REGION = "stop_region";
    private static final String LOW_BATTERY_MODE = "low_battery_mode";

    private static final long DEFAULT_POLLING_INTERVAL_SECONDS = 15 * 60;
    private static final long DEFAULT_LOW_BATTERY_POLLING_INTERVAL_SECONDS = 60 * 60;
    private static final int DEFAULT_MIN_BATTERY_LEVEL = 15;
    private static final double DEFAULT_STOP_RADIUS = 100.0;

    private final PilgrimServiceContainer.HasPilgrimLogger services;

    private PilgrimConfig config = new PilgrimConfig();
    private String apiBaseUrl;
    private StopDetectionAlgorithm stopDetectionAlgo = StopDetectionAlgorithm.STATE_MACHINE;
    private long sleepUntil;
    private NextPing nextPing;
    private StopRegion stopRegion;
    private boolean lowBatteryMode;

    public PilgrimSettings(PilgrimServiceContainer.HasPilgrimLogger services) {
        this.services = services;
    }

    /** Reads what {@link #save(Context)} stored; values never stored keep their defaults. */
    public synchronized void init(Context context) {
        SharedPreferences prefs = prefs(context);
        PilgrimConfig stored = Fson.getGson().fromJson(prefs.getString(CONFIG, null), PilgrimConfig.class);
        if (stored != null) {
            config = stored;
        }
        apiBaseUrl = prefs.getString(API_BASE_URL, null);
        String algo = prefs.getString(STOP_DETECTION_ALGO, null);
        if (algo != null) {
            stopDetectionAlgo = StopDetectionAlgorithm.valueOf(algo);
        }
        sleepUntil = prefs.getLong(SLEEP_UNTIL, 0L);
        nextPing = Fson.getGson().fromJson(prefs.getString(NEXT_PING, null), NextPing.class);
        stopRegion = Fson.getGson().fromJson(prefs.getString(STOP_REGION, null), StopRegion.class);
        lowBatteryMode = prefs.getBoolean(LOW_BATTERY_MODE, false);
    }

    public synchronized void save(Context context) {
        prefs(context).edit()
                .putString(CONFIG, Fson.getGson().toJson(config))
                .putString(API_BASE_URL, apiBaseUrl)
                .putString(STOP_DETECTION_ALGO, stopDetectionAlgo.name())
                .putLong(SLEEP_UNTIL, sleepUntil)
                .putString(NEXT_PING, nextPing == null ? null : Fson.getGson().toJson(nextPing))
                .putString(STOP_REGION, stopRegion == null ? null : Fson.getGson().toJson(stopRegion))
                .putBoolean(LOW_BATTERY_MODE, lowBatteryMode)
                .apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Takes the values the server sent; values it left out stay. True when the engine must restart
     * because how it polls or which signals it uses changed.
     */
    public synchronized boolean updateFromPilgrimConfig(Context context, PilgrimConfig update, boolean save) {
        PilgrimConfig old = config;
        config = new PilgrimConfig(
                pick(update.getStopDetect(), old.getStopDetect()),
                pick(update.getStateMachine(), old.getStateMachine()),
                pick(update.getUseStateMachine(), old.getUseStateMachine()),
                pick(update.getPollingIntervalSeconds(), old.getPollingIntervalSeconds()),
                pick(update.getLowBatteryPollingIntervalSeconds(), old.getLowBatteryPollingIntervalSeconds()),
                pick(update.getMinBatteryLevel(), old.getMinBatteryLevel()),
                pick(update.getStopRadius(), old.getStopRadius()),
                pick(update.getCollectCarrierId(), old.getCollectCarrierId()),
                pick(update.getUseTrailEndpoint(), old.getUseTrailEndpoint()),
                pick(update.getSignalHistoryLogging(), old.getSignalHistoryLogging()),
                pick(update.getCollectMallModeTrails(), old.getCollectMallModeTrails()),
                pick(update.getMallMode(), old.getMallMode()),
                pick(update.getBeaconScanSeconds(), old.getBeaconScanSeconds()));
        if (save) {
            save(context);
        }
        boolean restart = !Objects.equals(old.getPollingIntervalSeconds(), config.getPollingIntervalSeconds())
                || !Objects.equals(old.getLowBatteryPollingIntervalSeconds(), config.getLowBatteryPollingIntervalSeconds())
                || !Objects.equals(old.getUseStateMachine(), config.getUseStateMachine())
                || !Objects.equals(old.getStateMachine(), config.getStateMachine());
        if (restart) {
            services.logger().addInternalLogNote(LogLevel.DEBUG, "Settings changed, the engine restarts");
        }
        return restart;
    }

    private static <T> T pick(T update, T current) {
        return update != null ? update : current;
    }

    /** Base URL of the visit server (ending with a slash); null until the host app set one. */
    public synchronized String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public synchronized void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl == null || apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
    }

    public synchronized StopDetect getStopDetect() {
        StopDetect stopDetect = config.getStopDetect();
        return stopDetect != null ? stopDetect : new StopDetect();
    }

    /** Seconds between two location refreshes; longer while the battery is low. */
    public synchronized long getPollingIntervalInSeconds() {
        Long interval = lowBatteryMode ? config.getLowBatteryPollingIntervalSeconds() : config.getPollingIntervalSeconds();
        if (interval != null) {
            return interval;
        }
        return lowBatteryMode ? DEFAULT_LOW_BATTERY_POLLING_INTERVAL_SECONDS : DEFAULT_POLLING_INTERVAL_SECONDS;
    }

    public synchronized StopDetectionAlgorithm getStopDetectionAlgo() {
        return stopDetectionAlgo;
    }

    public synchronized void setStopDetectionAlgo(StopDetectionAlgorithm stopDetectionAlgo) {
        this.stopDetectionAlgo = stopDetectionAlgo;
    }

    public synchronized void setSleepUntil(long sleepUntil) {
        this.sleepUntil = sleepUntil;
    }

    /** While the server asked the SDK to sleep, no location is processed. */
    public synchronized boolean isSleeping() {
        return System.currentTimeMillis() < sleepUntil;
    }

    public synchronized NextPing getNextPing() {
        return nextPing;
    }

    public synchronized void setNextPing(NextPing nextPing) {
        this.nextPing = nextPing;
    }

    public synchronized StopRegion getStopRegion() {
        return stopRegion;
    }

    public synchronized void setStopRegion(StopRegion stopRegion) {
        this.stopRegion = stopRegion;
    }

    public synchronized boolean isLowBatteryMode() {
        return lowBatteryMode;
    }

    public synchronized void setLowBatteryMode(boolean lowBatteryMode) {
        this.lowBatteryMode = lowBatteryMode;
    }

    public synchronized int getMinBatteryLevel() {
        Integer level = config.getMinBatteryLevel();
        return level != null ? level : DEFAULT_MIN_BATTERY_LEVEL;
    }

    public synchronized double getStopRadius() {
        Double radius = config.getStopRadius();
        return radius != null ? radius : DEFAULT_STOP_RADIUS;
    }

    /** Seconds of each beacon scan; 0 means no scan. */
    public synchronized int getBeaconScanSeconds() {
        Integer seconds = config.getBeaconScanSeconds();
        return seconds != null ? seconds : 0;
    }

    public synchronized StateMachineConfig getStateMachineConfig() {
        return config.getStateMachine();
    }

    public synchronized boolean shouldUseStateMachineStopDetection() {
        return !Boolean.FALSE.equals(config.getUseStateMachine());
    }

    public synchronized boolean shouldCollectCarrierId() {
        return Boolean.TRUE.equals(config.getCollectCarrierId());
    }

    public synchronized boolean shouldUseTrailEndpoint() {
        return Boolean.TRUE.equals(config.getUseTrailEndpoint());
    }

    public synchronized boolean isSignalHistoryLoggingEnabled() {
        return Boolean.TRUE.equals(config.getSignalHistoryLogging());
    }

    public synchronized boolean shouldCollectMallModeTrails() {
        return Boolean.TRUE.equals(config.getCollectMallModeTrails());
    }

    public synchronized boolean isMallModeEnabled() {
        return Boolean.TRUE.equals(config.getMallMode());
    }
}
