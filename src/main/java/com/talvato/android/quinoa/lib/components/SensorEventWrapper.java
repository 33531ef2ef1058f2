/*
 * Takes a snapshot of an Android SensorEvent by copying its values array and accuracy. The event's
 * nanosecond timestamp is converted to milliseconds by a SensorTimestampConverter when the wrapper
 * is built. The wrapper can then be kept after the event without sharing its array. Equality and
 * hashing use the array contents, the accuracy and the time.
 */
package com.talvato.android.quinoa.lib.components;

import android.hardware.SensorEvent;

import java.util.Arrays;

public class SensorEventWrapper {

    private final float[] mValues;
    private final int mAccuracy;
    private final long mSensorTimeInMillis;

    private SensorEventWrapper(SensorEvent sensorEvent, long sensorTimeInMillis) {
        // Cloning means later writes to sensorEvent.values do not reach this wrapper.
        mValues = sensorEvent.values.clone();
        mAccuracy = sensorEvent.accuracy;
        mSensorTimeInMillis = sensorTimeInMillis;
    }

    /**
     * The only way to build an instance, so the stored time has always passed through the
     * converter.
     */
    public static SensorEventWrapper createSensorEventWrapper(SensorEvent sensorEvent, SensorTimestampConverter sensorTimestampConverter) {
        long sensorTimeInMillis = sensorTimestampConverter.convertNanosTimestampToMillis(sensorEvent.timestamp);
        return new SensorEventWrapper(sensorEvent, sensorTimeInMillis);
    }

    /**
     * Returns the internal array itself, so a caller writing to it changes this wrapper's values
     * and hash.
     */
    public float[] getValues() {
        return mValues;
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    public long getSensorTimeInMillis() {
        return mSensorTimeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorEventWrapper)) return false;

        SensorEventWrapper that = (SensorEventWrapper) o;

        if (mAccuracy != that.mAccuracy) return false;
        if (mSensorTimeInMillis != that.mSensorTimeInMillis) return false;
        // Compares element by element using floatToIntBits. As a result, NaN equals NaN, but 0.0f
        // and -0.0f differ.
        if (!Arrays.equals(mValues, that.mValues)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mValues != null ? Arrays.hashCode(mValues) : 0;
        result = 31 * result + mAccuracy;
        // Folds the 64-bit time into an int by XORing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (mSensorTimeInMillis ^ (mSensorTimeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SensorEventWrapper{" +
                "mAccuracy=" + mAccuracy +
                ", mValues=" + Arrays.toString(mValues) +
                ", mSensorTimeInMillis=" + mSensorTimeInMillis +
                '}';
    }
}
