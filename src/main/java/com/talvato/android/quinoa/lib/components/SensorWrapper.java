package com.talvato.android.quinoa.lib.components;

import android.hardware.Sensor;

/**
 * A device sensor as SensorHelper looks it up; the sensor is null when the device lacks it.
 */
public class SensorWrapper {

    private final Sensor mSensor;

    public SensorWrapper(Sensor sensor) {
        mSensor = sensor;
    }

    public Sensor getSensor() {
        return mSensor;
    }

    public boolean isAvailable() {
        return mSensor != null;
    }
}
