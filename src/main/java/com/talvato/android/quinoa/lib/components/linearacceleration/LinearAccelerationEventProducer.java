/*
 * Turns linear acceleration sensor readings into LinearAccelerationEventItem events for the
 * registered callbacks. start registers this object as a sensor listener at the configured rate,
 * with delivery on a dedicated HandlerThread created on first use. stop unregisters it and quits
 * that thread's looper. onSensorChanged runs on that thread and drops readings until the
 * TimeIntervalHelper reports that the interval has passed. It then wraps the raw event and builds
 * a new item per callback. mIsStarted turns a repeated start or stop into a no-op.
 */
package com.talvato.android.quinoa.lib.components.linearacceleration;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Responsible for generating {@link LinearAccelerationEventItem} events through the linear acceleration sensor
 */
public class LinearAccelerationEventProducer implements ISensorEventProducer, SensorEventListener {

    /**
     * Copy-on-write, so callbacks can be added or removed from another thread while the sensor
     * thread iterates the list without locking.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    /**
     * Created lazily by getHandler during start and cleared by stopHandler during stop, so each
     * restart creates a new thread.
     */
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    private TimeIntervalHelper mTimeIntervalHelper;
    private final int mRateUs;
    /**
     * Guards start and stop so the listener is registered or unregistered at most once per cycle.
     */
    private boolean mIsStarted;

    public LinearAccelerationEventProducer(AppContext applicationContext, int rateUs, SensorTimestampConverter timestampConverter, TimeIntervalHelper timeIntervalHelper) {
        this.mAppContext = applicationContext;
        this.mRateUs = rateUs;
        this.mTimestampConverter = timestampConverter;
        this.mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        mEventCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        mEventCallbacks.remove(callback);
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;

        // Register for updates of the default Linear Acceleration sensor
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // Passing getHandler makes sensor callbacks run on the LinearAcceleration HandlerThread
        // rather than on the thread that called start.
        sensorHelper.registerListener(this, sensorHelper.getLinearAcceleration(), mRateUs, getHandler());
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;

        // Unregister for sensor updates when we stop
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // Unregistering before stopHandler stops further sensor events from being posted to the
        // looper that is about to quit.
        sensorHelper.unregisterListener(this, sensorHelper.getLinearAcceleration());
        stopHandler();
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.LINEAR_ACCELERATION;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Throw away events which we have not asked for (due to interval)
        if (!mTimeIntervalHelper.hasPassed()) {
            return;
        }

        // Create a new event for every callback
        for (ISensorEventCallback sensorEventCallback : mEventCallbacks) {

            // Create a sensor event with the values from the event
            SensorEventWrapper sensorEvent = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
            sensorEventCallback.onEventOccurred(this, new LinearAccelerationEventItem(
                    sensorEvent,
                    System.currentTimeMillis(),
                    mAppContext.getCorrelationId(),
                    mAppContext.getParentCorrelationId(),
                    mAppContext.getVisitId()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Nothing is done here
    }

    /**
     * Lazily creates the handler whose thread receives the sensor events.
     * @return the handler for sensor events
     */
    private Handler getHandler() {
        // A thread is created only when none exists; HandlerThread.getLooper waits for the started
        // thread to prepare its looper, so start must come before getLooper.
        if (mHandler == null) {
            HandlerThread accelerationHandlerThread = new HandlerThread("LinearAcceleration");
            accelerationHandlerThread.start();
            mHandler = new Handler(accelerationHandlerThread.getLooper());
        }

        return mHandler;
    }

    /**
     * Ensure the handler thread is stopped
     */
    private void stopHandler() {
        if (mHandler != null) {
            // quit ends the HandlerThread's loop and discards any sensor messages still queued;
            // nulling the field lets the next start create a new thread.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LinearAccelerationEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                ", mTimeIntervalHelper=" + mTimeIntervalHelper +
                ", mRateUs=" + mRateUs +
                ", mIsStarted=" + mIsStarted +
                '}';
    }
    
    /* (non-Javadoc)
     * @see com.talvato.android.quinoa.lib.components.ISensorEventProducer#getName()
     */
    @Override
    public String getName() {
        return "LinearAcceleration";
    }

    @VisibleForTesting
    int getSensorInterval() {
        return mRateUs;
    }

    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper() {
        return mTimeIntervalHelper;
    }
}
