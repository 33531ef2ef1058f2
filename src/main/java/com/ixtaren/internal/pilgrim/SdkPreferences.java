package com.ixtaren.internal.pilgrim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.models.AdInfo;
import com.ixtaren.internal.models.ConnectedWifiInfo;
import com.ixtaren.internal.state.MotionDetectionStateMachine;
import com.ixtaren.pilgrim.PilgrimUserInfo;

import java.util.UUID;

/**
 * The SDK's stored state (its own SharedPreferences file): whether it is enabled, the install id,
 * ad id, user info, geofence bookkeeping, state machine state, failed request backoff and the last
 * wifi and region updates. {@link #get()} is null until {@link #init(Context)} ran.
 */
public class SdkPreferences {
    private static final String FILE = "pilgrimsdk_preferences";

    private static final String ENABLED = "enabled";
    private static final String INSTALL_ID = "install_id";
    private static final String AD_ID = "ad_id";
    private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";
    private static final String USER_INFO = "user_info";
    private static final String GEOFENCE_CHECKSUM = "geofence_checksum";
    private static final String FETCH_GEOFENCES = "fetch_geofences";
    private static final String CURRENT_GEOFENCE_AREA = "current_geofence_area";
    private static final String STATE_MACHINE_STATE = "state_machine_state";
    private static final String STATE_MACHINE_VISIT_TRANSITION = "state_machine_visit_transition";
    private static final String STOPPED_EXIT_TIME = "stopped_exit_time";
    private static final String FAILED_REQUEST_ATTEMPTS = "failed_request_attempts";
    private static final String FAILED_REQUEST_TIME = "failed_request_time";
    private static final String LAST_CONNECTED_WIFI = "last_connected_wifi";
    private static final String LAST_CONNECTED_WIFI_TIME = "last_connected_wifi_time";
    private static final String LAST_REGION_UPDATE = "last_region_update";
    private static final String NOTIFICATION_CONFIG_CHECKSUM = "notification_config_checksum";
    private static final String LAST_BATTERY_SAMPLE = "last_battery_sample";

    private static volatile SdkPreferences instance;

    private final SharedPreferences prefs;

    private SdkPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized SdkPreferences init(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    public static SdkPreferences get() {
        return instance;
    }

    public SharedPreferences getSharedPrefs() {
        return prefs;
    }

    public boolean isEnabled() {
        return prefs.getBoolean(ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(ENABLED, enabled).apply();
    }

    /** A random id made on first use that names this installation to the server. */
    public synchronized String getInstallId() {
        String id = prefs.getString(INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID, id).apply();
        }
        return id;
    }

    public String getAdId() {
        return prefs.getString(AD_ID, null);
    }

    public boolean isLimitAdTrackingEnabled() {
        return prefs.getBoolean(LIMIT_AD_TRACKING, false);
    }

    public void setAdIdClientInfo(AdInfo adInfo) {
        prefs.edit()
                .putString(AD_ID, adInfo.getAdId())
                .putBoolean(LIMIT_AD_TRACKING, adInfo.isLimitAdTrackingEnabled())
                .apply();
    }

    public PilgrimUserInfo getUserInfo() {
        return Fson.fromJson(prefs.getString(USER_INFO, null), com.google.gson.reflect.TypeToken.get(PilgrimUserInfo.class));
    }

    /** Null removes the stored user info. */
    public void setUserInfo(PilgrimUserInfo userInfo) {
        if (userInfo == null) {
            prefs.edit().remove(USER_INFO).apply();
        } else {
            prefs.edit().putString(USER_INFO, Fson.getGson().toJson(userInfo)).apply();
        }
    }

    public String getGeofenceChecksum() {
        return prefs.getString(GEOFENCE_CHECKSUM, null);
    }

    public void setGeofenceChecksum(String checksum) {
        prefs.edit().putString(GEOFENCE_CHECKSUM, checksum).apply();
    }

    public boolean shouldFetchGeofences() {
        return prefs.getBoolean(FETCH_GEOFENCES, true);
    }

    public void setFetchGeofences(boolean fetch) {
        prefs.edit().putBoolean(FETCH_GEOFENCES, fetch).apply();
    }

    /** The JSON of the area the current geofences were fetched for, null when none. */
    public String getCurrentGeofenceArea() {
        return prefs.getString(CURRENT_GEOFENCE_AREA, null);
    }

    public void setCurrentGeofenceArea(String area) {
        prefs.edit().putString(CURRENT_GEOFENCE_AREA, area).apply();
    }

    public MotionDetectionStateMachine.MotionState getStateMachineState() {
        String name = prefs.getString(STATE_MACHINE_STATE, null);
        return name == null ? MotionDetectionStateMachine.MotionState.UNKNOWN
                : MotionDetectionStateMachine.MotionState.valueOf(name);
    }

    public void setStateMachineState(MotionDetectionStateMachine.MotionState state) {
        prefs.edit().putString(STATE_MACHINE_STATE, state.name()).apply();
    }

    /** Null when none was stored. */
    public MotionDetectionStateMachine.VisitTransition getStateMachineVisitTransitionState() {
        String name = prefs.getString(STATE_MACHINE_VISIT_TRANSITION, null);
        return name == null ? null : MotionDetectionStateMachine.VisitTransition.valueOf(name);
    }

    public void setStateMachineVisitTransitionState(MotionDetectionStateMachine.VisitTransition transition) {
        prefs.edit().putString(STATE_MACHINE_VISIT_TRANSITION, transition.name()).apply();
    }

    /** When the user was first seen outside the stop region while stopped; -1 when not timing. */
    public long getStoppedExitTime() {
        return prefs.getLong(STOPPED_EXIT_TIME, -1L);
    }

    public void setStoppedExitTime(long time) {
        prefs.edit().putLong(STOPPED_EXIT_TIME, time).apply();
    }

    public int getFailedRequestSubmitAttempts() {
        return prefs.getInt(FAILED_REQUEST_ATTEMPTS, 0);
    }

    public void setFailedRequestSubmitAttempts(int attempts) {
        prefs.edit().putInt(FAILED_REQUEST_ATTEMPTS, attempts).apply();
    }

    public long getFailedRequestSubmitTime() {
        return prefs.getLong(FAILED_REQUEST_TIME, 0L);
    }

    public void setFailedRequestSubmitTime(long time) {
        prefs.edit().putLong(FAILED_REQUEST_TIME, time).apply();
    }

    public ConnectedWifiInfo getLastConnectedWifiInfo() {
        return Fson.fromJson(prefs.getString(LAST_CONNECTED_WIFI, null), com.google.gson.reflect.TypeToken.get(ConnectedWifiInfo.class));
    }

    /** Also records when it was stored. */
    public void setLastConnectedWifiInfo(ConnectedWifiInfo wifiInfo) {
        prefs.edit()
                .putString(LAST_CONNECTED_WIFI, Fson.getGson().toJson(wifiInfo))
                .putLong(LAST_CONNECTED_WIFI_TIME, System.currentTimeMillis())
                .apply();
    }

    /** 0 when no connection was stored. */
    public long getLastConnectedWifiTimestamp() {
        return prefs.getLong(LAST_CONNECTED_WIFI_TIME, 0L);
    }

    public long getLastRegionUpdate() {
        return prefs.getLong(LAST_REGION_UPDATE, 0L);
    }

    public void setLastRegionUpdate(long time) {
        prefs.edit().putLong(LAST_REGION_UPDATE, time).apply();
    }

    public String getNotificationConfigChecksum() {
        return prefs.getString(NOTIFICATION_CONFIG_CHECKSUM, null);
    }

    public void setNotificationConfigChecksum(String checksum) {
        prefs.edit().putString(NOTIFICATION_CONFIG_CHECKSUM, checksum).apply();
    }

    public long getLastBatterySampleTime() {
        return prefs.getLong(LAST_BATTERY_SAMPLE, 0L);
    }

    public void setLastBatterySampleTime(long time) {
        prefs.edit().putLong(LAST_BATTERY_SAMPLE, time).apply();
    }

    /** Forgets everything, the install id included. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
