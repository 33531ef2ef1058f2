/*
 * Delivers gyroscope readings to registered callbacks. start registers this listener with the
 * SensorHelper at the configured rate, on a background handler thread created on first use. Each
 * onSensorChanged builds an event item for every callback, stamped with the wall-clock time and
 * the AppContext's correlation and visit ids. stop unregisters the listener and quits that thread.
 * mIsStarted guards both calls, so a repeated start or stop does nothing.
 */
package com.talvato.android.quinoa.lib.components.gyroscope;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GyroscopeEventProducer implements ISensorEventProducer, SensorEventListener
{
    /**
     * Iteration in onSensorChanged runs over a snapshot, so callbacks can be added or removed from
     * another thread during dispatch without a ConcurrentModificationException.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    /**
     * Passed unchanged to registerListener as the sampling rate and returned by getSensorInterval.
     */
    private final int mRateUs;
    /**
     * Set before registering and cleared before unregistering; start and stop read it to make
     * repeated calls no-ops.
     */
    private boolean mIsStarted;
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;

    public GyroscopeEventProducer(AppContext appContext, int rateUs, SensorTimestampConverter sensorTimestampConverter)
    {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = sensorTimestampConverter;
    }

    @Override
    public void addCallback(ISensorEventCallback sensorEventCallback)
    {
        mEventCallbacks.add(sensorEventCallback);
    }

    @Override
    public void removeCallback(ISensorEventCallback sensorEventCallback)
    {
        mEventCallbacks.remove(sensorEventCallback);
    }

    @Override
    public void start(QuinoaContext quinoaContext)
    {
        if (mIsStarted)
        {
            return;
        }

        mIsStarted = true;

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // getHandler starts the handler thread on the first start, and sensor callbacks then
        // arrive on that thread's looper rather than the caller's.
        sensorHelper.registerListener(this, sensorHelper.getGyroscope(), mRateUs, getHandler());
    }

    @Override
    public void stop(QuinoaContext quinoaContext)
    {
        if (!mIsStarted)
        {
            return;
        }

        mIsStarted = false;

        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        sensorHelper.unregisterListener(this, sensorHelper.getGyroscope());
        // The listener is unregistered before the looper is quit, so no new events are posted to a
        // dead thread; clearing the handler makes the next start build a fresh thread.
        stopHandler();
    }

    @Override
    public SensorComponentStatus getStatus()
    {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType()
    {
        return SensorComponentType.GYROSCOPE;
    }

    @Override
    public AppContext getAppContext()
    {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // The wrapper and item are created inside the loop, so each callback gets its own
        // instance; with no callbacks nothing is allocated, and currentTimeMillis is read again
        // for each callback.
        for (ISensorEventCallback onEventCallback : mEventCallbacks)
        {
            SensorEventWrapper sensorEventWrapper = SensorEventWrapper.createSensorEventWrapper(sensorEvent, mTimestampConverter);
            GyroscopeEventItem eventToDispatch = new GyroscopeEventItem(sensorEventWrapper, System.currentTimeMillis(), mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId());
            onEventCallback.onEventOccurred(this, eventToDispatch);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
        // not needed
    }

    private Handler getHandler()
    {
        if (mHandler == null)
        {
            HandlerThread handlerThread = new HandlerThread("Gyroscope");
            handlerThread.start();
            // HandlerThread.getLooper waits until the started thread has prepared its looper, so
            // the Handler is always bound to a live loop.
            mHandler = new Handler(handlerThread.getLooper());
        }

        return mHandler;
    }

    private void stopHandler()
    {
        if (mHandler != null)
        {
            // quit ends the thread's loop and discards messages still pending in its queue.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @VisibleForTesting
    int getSensorInterval()
    {
        return mRateUs;
    }

    @Override
    public String toString() {
        return "GyroscopeEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mRateUs=" + mRateUs +
                ", mIsStarted=" + mIsStarted +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                '}';
    }

    @Override
    public String getName() {
        return "Gyroscope";
    }
}
