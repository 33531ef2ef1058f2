/*
 * Subscribes to the device gravity sensor on a background thread and turns readings into
 * GravityEventItem objects for registered callbacks. start registers this listener at mRateUs with
 * a Handler whose looper runs on a lazily created HandlerThread. stop unregisters the listener and
 * quits that looper, so the next start creates a fresh thread. The started flag makes a repeated
 * start or stop return early. Each reading is first throttled by the TimeIntervalHelper, then
 * delivered to every callback.
 */
package com.talvato.android.quinoa.lib.components.gravity;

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

public class GravityEventProducer implements ISensorEventProducer, SensorEventListener {

    /**
     * Sensor readings arrive on the handler thread while callbacks may be added or removed
     * elsewhere. Iteration over a CopyOnWriteArrayList works on a snapshot, so such changes never
     * disturb a delivery in progress.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();

    private final AppContext mAppContext;

    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    private TimeIntervalHelper mTimeIntervalHelper;
    private final int mRateUs;
    /**
     * This flag is set before registering, so a second start returns before registering the
     * listener again.
     */
    private boolean mIsStarted;

    public GravityEventProducer(AppContext appContext, int rateUs, SensorTimestampConverter timestampConverter, TimeIntervalHelper timeIntervalHelper) {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = timestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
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

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // getHandler() creates the background thread on first use, and the sensor then delivers
        // onSensorChanged on that thread.
        sensorHelper.registerListener(this, sensorHelper.getGravity(), mRateUs, getHandler());
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        sensorHelper.unregisterListener(this, sensorHelper.getGravity());
        // The listener is unregistered before its looper is quit. Clearing mHandler makes the next
        // start build a new thread, because a quit looper cannot be restarted.
        stopHandler();
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.GRAVITY;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The throttle is checked once per reading, before any callback, so a dropped reading
        // reaches no callback.
        if (!mTimeIntervalHelper.hasPassed()) {
            return;
        }

        for (ISensorEventCallback callback : mEventCallbacks) {
            // A new wrapper and item are built inside the loop, so each callback receives its own
            // instances.
            SensorEventWrapper wrapper = SensorEventWrapper.createSensorEventWrapper(
                    sensorEvent,
                    mTimestampConverter);
            callback.onEventOccurred(this, new GravityEventItem(
                    wrapper,
                    System.currentTimeMillis(),
                    mAppContext.getCorrelationId(),
                    mAppContext.getParentCorrelationId(),
                    mAppContext.getVisitId()
            ));
        }
    }

    /**
     * Accuracy changes are ignored; only readings produce events.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * This is only called from start, and it reuses the existing handler until stopHandler clears
     * it.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("Gravity");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    private void stopHandler() {
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public String toString() {
        return "GravityEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                ", mTimeIntervalHelper=" + mTimeIntervalHelper +
                ", mRateUs=" + mRateUs +
                ", mIsStarted=" + mIsStarted +
                '}';
    }

    /**
     * This accessor exposes the sampling rate in microseconds that was computed by the builder,
     * for tests in the package.
     */
    @VisibleForTesting
    int getSensorInterval() {
        return mRateUs;
    }

    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper() {
        return mTimeIntervalHelper;
    }

    @Override
    public String getName() {
        return "Gravity";
    }
}
