/*
 * Streams step-counter readings to registered callbacks, throttled by a TimeIntervalHelper. start
 * registers this listener with the SensorHelper taken from the QuinoaContext, using the helper's
 * interval as the sampling period and a lazily created background Handler, so onSensorChanged runs
 * on that thread. Each accepted reading becomes one StepCounterEventItem per callback. stop
 * unregisters the listener and quits the Handler's looper, and mIsStarted makes repeated start or
 * stop calls return early.
 */
package com.talvato.android.quinoa.lib.components.stepcounter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("WeakerAccess")
public class StepCounterEventProducer implements ISensorEventProducer, SensorEventListener {

    private final List<ISensorEventCallback> mEventCallbacks;

    private final AppContext mAppContext;

    private boolean mIsStarted;
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    private TimeIntervalHelper mTimeIntervalHelper;

    public StepCounterEventProducer(AppContext appContext, SensorTimestampConverter timestampConverter, TimeIntervalHelper timeIntervalHelper) {
        // Copy-on-write, so callbacks can be added or removed from another thread while the
        // handler thread iterates; each loop walks a snapshot of the list.
        mEventCallbacks = new CopyOnWriteArrayList<>();
        mIsStarted = false;
        mAppContext = appContext;
        mTimestampConverter = timestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void addCallback(ISensorEventCallback sensorEventCallback) {
        mEventCallbacks.add(sensorEventCallback);
    }

    @Override
    public void removeCallback(ISensorEventCallback sensorEventCallback) {
        mEventCallbacks.remove(sensorEventCallback);
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        if (mIsStarted) {
            return;
        }

        mIsStarted = true;

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // The helper's millisecond interval is converted by TimeConstants.MICROSECOND and then
        // narrowed to int; the cast keeps only the low 32 bits of a larger value.
        int microsecondInterval = (int) TimeConstants.MICROSECOND.numMs(mTimeIntervalHelper.getIntervalInMillis());
        // getHandler creates the background thread on first use, so sensor events are delivered
        // there rather than on the caller's thread.
        sensorHelper.registerListener(this, sensorHelper.getStepCounter(), microsecondInterval, getHandler());
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }

        mIsStarted = false;

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // The listener is unregistered first and the looper is quit afterwards, so no registration
        // is left pointing at a handler whose looper has stopped.
        sensorHelper.unregisterListener(this, sensorHelper.getStepCounter());

        stopHandler();
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.STEP_COUNTER;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive before the helper reports its interval has passed are dropped
        // without notifying any callback.
        if (!mTimeIntervalHelper.hasPassed()) {
            return;
        }

        for (ISensorEventCallback eventCallback : mEventCallbacks) {
            // A fresh wrapper and item are built for each callback, so no two callbacks share an
            // item instance.
            SensorEventWrapper sensorEventWrapper = SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
            eventCallback.onEventOccured(this, new StepCounterEventItem(sensorEventWrapper, new Date(),
                    mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId()));
        }
    }

    /**
     * Accuracy changes are ignored here; items take accuracy from each reading's wrapper instead.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private Handler getHandler() {
        // Started once and reused until stopHandler; a start after a stop gets a new thread,
        // because a looper that has quit cannot be restarted.
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("StepCounter");
            thread.start();

            mHandler = new Handler(thread.getLooper());
        }
        return mHandler;
    }

    private void stopHandler() {
        // stop the thread
        if (mHandler != null) {
            // Quitting the looper lets the HandlerThread's loop return and the thread end;
            // clearing the field makes the next getHandler build a new thread.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public String toString() {
        return "StepCounterEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mIsStarted=" + mIsStarted +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                ", mTimeIntervalHelper=" + mTimeIntervalHelper +
                '}';
    }

    @Override
    public String getName() {
        return "StepCounter";
    }

    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper() {
        return mTimeIntervalHelper;
    }
}
