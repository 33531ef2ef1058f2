/*
 * Carries the outcome of a configuration download: a status, the settings it produced if any, and
 * an optional flag for whether the SDK is active. Fields are fixed at construction, and the
 * shorter constructors leave settings and flag null.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.components.SensorConfigSettings;

public class ConfigSettingsStatusResult {

    private final SensorConfigSettings mSensorConfigSettings;
    private final ConfigSettingsStatus mStatus;

    /**
     * Tri-state: null means no value was supplied, which is what hasSdkActiveValue tests.
     */
    private final Boolean mIsSdkActive;

    public ConfigSettingsStatusResult(final ConfigSettingsStatus status) {
        this(status, null, null);
    }

    public ConfigSettingsStatusResult(final ConfigSettingsStatus status, final SensorConfigSettings sensorConfigSettings) {
        this(status, sensorConfigSettings, null);
    }

    public ConfigSettingsStatusResult(final ConfigSettingsStatus status,
                                      final SensorConfigSettings sensorConfigSettings,
                                      final Boolean isSdkActive) {
        mSensorConfigSettings = sensorConfigSettings;
        mStatus = status;
        mIsSdkActive = isSdkActive;
    }

    @Nullable
    public SensorConfigSettings getSensorConfigSettings() {
        return mSensorConfigSettings;
    }

    public ConfigSettingsStatus getStatus() {
        return mStatus;
    }

    public boolean hasSdkActiveValue() {
        return mIsSdkActive != null;
    }

    public boolean isSdkActive() {
        // Unboxes the flag, so calling this while hasSdkActiveValue is false throws
        // NullPointerException.
        return mIsSdkActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigSettingsStatusResult)) return false;

        ConfigSettingsStatusResult that = (ConfigSettingsStatusResult) o;

        // Equality and hashCode use only status and settings, so two results differing just in the
        // SDK-active flag are equal.
        if (mStatus != that.mStatus) return false;
        return !(mSensorConfigSettings != null ? !mSensorConfigSettings.equals(that.mSensorConfigSettings) : that.mSensorConfigSettings != null);

    }

    @Override
    public int hashCode() {
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mSensorConfigSettings != null ? mSensorConfigSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigSettingsStatusResult{" +
                "mSensorConfigSettings=" + mSensorConfigSettings +
                ", mStatus=" + mStatus +
                '}';
    }
}
