/*
 * Lists the sensor and data-source kinds a config section can target, each with a high-frequency
 * flag. The flag defaults to false unless a constant is declared with (true).
 */
package com.talvato.android.quinoa.lib.components;

public enum SensorComponentType {
    LOCATION_NETWORK_PROVIDER,
    LOCATION_GPS_PROVIDER,
    GPS_STATUS,
    BATTERY,
    ACTIVITY,
    BAROMETER,
    DEVICE_INFO,
    WIFI,
    LOCATION_PASSIVE_PROVIDER,
    BATTERY_EVENT,
    ESTIMOTE,
    FUSED_LOCATION,
    PLACES,
    ACCELEROMETER(true),
    LIGHT,
    GYROSCOPE(true),
    PROXIMITY,
    ORIENTATION(true),
    MAGNETIC_FIELD(true),
    BLUETOOTH,
    LINEAR_ACCELERATION(true),
    GRAVITY(true),
    RELATIVE_HUMIDITY,
    TEMPERATURE,
    AMBIENT_TEMPERATURE,
    ROTATION_VECTOR(true),
    STEP_COUNTER,
    SIGNIFICANT_MOTION;

    private boolean mIsHighFrequency;

    /**
     * Passes false to the flag constructor, so only the six constants written with (true) report
     * high frequency.
     */
    SensorComponentType() {
        this(false);
    }

    SensorComponentType(boolean isHighFrequency) {
        mIsHighFrequency = isHighFrequency;
    }

    public boolean isHighFrequency() {
        return mIsHighFrequency;
    }

    /**
     * Matches name() exactly and case-sensitively, returning null for an unknown or null name
     * instead of throwing as valueOf does.
     */
    public static SensorComponentType getByName(String name) {
        for (SensorComponentType sensorType : SensorComponentType.values()) {
            if (sensorType.name().equals(name)) {
                return sensorType;
            }
        }

        return null;
    }
}
