/*
 * Stores the user id, its creation time, demographic data and advertising info in the
 * multi-process shared preferences store named by USER_STORE, so every process of the app reads
 * the same values. Saves commit synchronously and return whether the write succeeded. Reads fall
 * back to an empty string, zero, false or an empty JSON object when a key is absent.
 */
package com.talvato.android.quinoa.lib;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;

public class UserDataManager {

    static final String USER_ID_KEY = "user_email";
    static final String USER_ID_CREATION_TIMESTAMP_KEY = "user_email_creation_timestamp";
    static final String DEMOGRAPHIC_DATA_KEY = "demographic_data";
    static final String AD_USER_ID_KEY = "ad_user_id";
    static final String AD_LIMIT_TRACKING_ENABLED_KEY = "ad_limit_tracking_enabled";
    static final String USER_STORE = "QuinoaUser";

    private SharedPreferences mReader;

    public UserDataManager(final QuinoaContext quinoaContext) {
        mReader = quinoaContext.getMultiProcessSharedPreferences(USER_STORE);
    }

    public boolean saveUserId(String userId) {
        return saveUserId(userId, System.currentTimeMillis());
    }

    boolean saveUserId(String userId, long timestamp) {
        SharedPreferences.Editor editor = mReader.edit();
        // Stored ids are normalised by removing all spaces and lowercasing, so " Foo Bar" is kept
        // as "foobar". The timestamp is written in the same commit, so the two values never drift
        // apart.
        editor.putString(USER_ID_KEY, userId.replaceAll(" ", "").toLowerCase());
        editor.putLong(USER_ID_CREATION_TIMESTAMP_KEY, timestamp);
        return editor.commit();
    }

    public void removeUserId() {
        SharedPreferences.Editor editor = mReader.edit();
        editor.remove(USER_ID_KEY);
        editor.remove(USER_ID_CREATION_TIMESTAMP_KEY);
        editor.commit();
    }

    public String getUserId() {
        return mReader.getString(USER_ID_KEY, "");
    }

    public boolean hasUserId(){
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * Returns 0 when no id has been saved.
     */
    long getCreationTimestamp() {
        return mReader.getLong(USER_ID_CREATION_TIMESTAMP_KEY, 0);
    }

    public boolean saveDemographicData(DemographicData demographicData) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putString(DEMOGRAPHIC_DATA_KEY, GlobalGson.INSTANCE.toJson(demographicData));
        return editor.commit();
    }

    public DemographicData getDemographicData() {
        // An absent entry parses as an empty JSON object, so callers get a DemographicData with
        // default field values instead of null.
        String json = mReader.getString(DEMOGRAPHIC_DATA_KEY, "{}");
        return GlobalGson.INSTANCE.fromJson(json, DemographicData.class);
    }

    public boolean saveAdvertisingInfo(String adUserId, boolean limitAdTrackingEnabled) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putString(AD_USER_ID_KEY, adUserId);
        editor.putBoolean(AD_LIMIT_TRACKING_ENABLED_KEY, limitAdTrackingEnabled);
        return editor.commit();
    }

    public String getAdUserId() {
        return mReader.getString(AD_USER_ID_KEY, "");
    }

    public boolean isLimitAdTrackingEnabled() {
        return mReader.getBoolean(AD_LIMIT_TRACKING_ENABLED_KEY, false);
    }

    /**
     * Both keys must be present; a stored ad id alone does not count.
     */
    public boolean hasAdvertisingInfo() {
        return mReader.contains(AD_USER_ID_KEY) && mReader.contains(AD_LIMIT_TRACKING_ENABLED_KEY);
    }
}
