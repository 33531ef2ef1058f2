/*
 * Wraps Android's SensorManager, looking it up from the QuinoaContext on every call instead of
 * keeping it. Each typed getter passes a Sensor.TYPE_ constant to getSensor, which wraps the
 * device's default sensor of that type. The remaining methods take the raw sensor out of a
 * SensorWrapper and pass it to the manager. Continuous sensors use registerListener and
 * unregisterListener. Trigger sensors such as significant motion use requestTriggerSensor and
 * cancelTriggerSensor.
 */
package com.talvato.android.quinoa.lib.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.os.Handler;

import com.talvato.android.quinoa.lib.QuinoaContext;

public class SensorHelper {

    private final QuinoaContext mContext;

    public SensorHelper(QuinoaContext context) {
        mContext = context;
    }

    public SensorManager getSensorManager() {
        // No manager is held between calls, so each method repeats this lookup.
        return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public SensorWrapper getSensor(int sensorType) {
        // getDefaultSensor returns null when the device lacks that sensor type. The null is still
        // wrapped, so this method never returns null and the absence shows only inside the
        // wrapper.
        Sensor defaultSensor = getSensorManager().getDefaultSensor(sensorType);
        return new SensorWrapper(defaultSensor);
    }

    public SensorWrapper getBarometer() {
        return getSensor(Sensor.TYPE_PRESSURE);
    }

    public SensorWrapper getAccelerometer() {
        return getSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public SensorWrapper getLight() {
        return getSensor(Sensor.TYPE_LIGHT);
    }

    public SensorWrapper getGyroscope() {
        return getSensor(Sensor.TYPE_GYROSCOPE);
    }

    public SensorWrapper getProximity() {
        return getSensor(Sensor.TYPE_PROXIMITY);
    }

    public SensorWrapper getOrientation() {
        return getSensor(Sensor.TYPE_ORIENTATION);
    }

    public SensorWrapper getGeomagneticField() {
        return getSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public SensorWrapper getLinearAcceleration() {
        return getSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public SensorWrapper getGravity() {
        return getSensor(Sensor.TYPE_GRAVITY);
    }

    public SensorWrapper getRelativeHumidity() {
        return getSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
    }

    public SensorWrapper getTemperature() {
        return getSensor(Sensor.TYPE_TEMPERATURE);
    }

    public SensorWrapper getAmbientTemperature() {
        return getSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }

    public SensorWrapper getRotationVector() {
        return getSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public SensorWrapper getStepCounter() {
        return getSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public SensorWrapper getSignificantMotion() {
        return getSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
    }

    /**
     * samplingPeriodUs is in microseconds, and the handler selects the thread that receives the
     * events.
     */
    public void registerListener(SensorEventListener listener, SensorWrapper sensorWrapper, int samplingPeriodUs, Handler handler) {
        getSensorManager().registerListener(listener, sensorWrapper.getSensor(), samplingPeriodUs, handler);
    }

    /**
     * Removes this listener for the given sensor only, leaving its registrations on other sensors
     * in place.
     */
    public void unregisterListener(SensorEventListener listener, SensorWrapper sensorWrapper) {
        getSensorManager().unregisterListener(listener, sensorWrapper.getSensor());
    }

    /**
     * A trigger listener fires once and is then disabled, so it must be requested again to get
     * further events.
     */
    public void requestTriggerSensor(TriggerEventListener listener, SensorWrapper sensorWrapper) {
        getSensorManager().requestTriggerSensor(listener, sensorWrapper.getSensor());
    }

    /**
     * Cancels a pending trigger request that has not fired yet for this listener and sensor.
     */
    public void cancelTriggerSensor(TriggerEventListener listener, SensorWrapper sensorWrapper) {
        getSensorManager().cancelTriggerSensor(listener, sensorWrapper.getSensor());
    }

}
