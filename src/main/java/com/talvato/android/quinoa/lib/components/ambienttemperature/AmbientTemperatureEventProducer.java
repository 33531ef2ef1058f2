/*
 * Turns ambient temperature sensor readings into AmbientTemperatureEventItem objects and pushes
 * them to registered callbacks. start registers this object as the sensor listener through
 * SensorHelper, using the configured rate and a Handler on a lazily created background thread, so
 * onSensorChanged runs on that thread. stop unregisters the listener and quits the thread. A
 * reading is dropped unless the TimeIntervalHelper reports that its interval has passed; otherwise
 * one fresh item per callback is built with the AppContext identifiers. The mIsStarted flag turns
 * a repeated start or stop into a no-op.
 */
package com.talvato.android.quinoa.lib.components.ambienttemperature;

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

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmbientTemperatureEventProducer implements ISensorEventProducer, SensorEventListener
{
    /**
     * Copy-on-write, so callbacks can be added or removed from another thread while
     * onSensorChanged iterates over a snapshot on the handler thread, without a
     * ConcurrentModificationException.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<ISensorEventCallback>();
    private final AppContext mAppContext;
    /**
     * Null before the first start and again after each stop; getHandler creates it and stopHandler
     * clears it.
     */
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    private TimeIntervalHelper mTimeIntervalHelper;

    /**
     * Sampling rate passed unchanged to registerListener; the builder derives it from the
     * configured interval in milliseconds.
     */
    private final int mRateUs;
    private boolean mIsStarted;

    public AmbientTemperatureEventProducer(final AppContext appContext, final int rateUs,
            final SensorTimestampConverter timestampConverter, final TimeIntervalHelper timeIntervalHelper)
    {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = timestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void addCallback(ISensorEventCallback callback)
    {
        mEventCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback)
    {
        mEventCallbacks.remove(callback);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy)
    {
        // nothing to do here
    }

    @Override
    public void start(final QuinoaContext quinoaContext)
    {
        // A second start without a stop in between returns here, so the listener is never
        // registered twice and no second handler thread is spawned.
        if (mIsStarted){
            return;
        }
        mIsStarted = true;
        final SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // Passing the handler makes the sensor framework deliver onSensorChanged on the background
        // thread rather than the main thread.
        sensorHelper.registerListener(this,
                                      sensorHelper.getAmbientTemperature(),
                                      mRateUs,
                                      getHandler());
    }

    @Override
    public void stop(final QuinoaContext quinoaContext)
    {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        final SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        // The listener is unregistered before stopHandler runs, so no further readings are routed
        // to a handler whose looper is about to quit.
        sensorHelper.unregisterListener(this, sensorHelper.getAmbientTemperature());
        stopHandler();
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType()
    {
        return SensorComponentType.AMBIENT_TEMPERATURE;
    }

    @Override
    public AppContext getAppContext()
    {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent)
    {

        // Readings that arrive while hasPassed() returns false are discarded, not queued, so
        // callbacks only see readings that pass this gate.
        if (!mTimeIntervalHelper.hasPassed())
        {
            return;
        }

        for (final ISensorEventCallback callback : mEventCallbacks)
        {
            // A new wrapper, Date and item are built for each callback, so callbacks never share
            // an item instance. The correlation and visit identifiers are read from the AppContext
            // at delivery time, not at start.
            callback.onEventOccured(this, new AmbientTemperatureEventItem(
                    SensorEventWrapper.createSensorEventWrapper(sensorEvent, mTimestampConverter),
                    new Date(),
                    mAppContext.getCorrelationId(),
                    mAppContext.getParentCorrelationId(),
                    mAppContext.getVisitId()));
        }
   }

    private Handler getHandler()
    {
        if (mHandler == null)
        {
            // Each start that follows a stop reaches this branch and creates a fresh thread,
            // because stopHandler left mHandler null.
            final HandlerThread thread = new HandlerThread("AmbientTemperature");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        return mHandler;
    }

    private void stopHandler()
    {
        if (mHandler != null) {
            mHandler.getLooper().quit();
            // a quit looper cannot be reused, so a later start needs a new handler
            mHandler = null;
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("AmbientTemperatureEventProducer{");
        sb.append("mEventCallbacks=").append(mEventCallbacks);
        sb.append(", mAppContext=").append(mAppContext);
        sb.append(", mHandler=").append(mHandler);
        sb.append(", mTimestampConverter=").append(mTimestampConverter);
        sb.append(", mTimeIntervalHelper=").append(mTimeIntervalHelper);
        sb.append(", mRateUs=").append(mRateUs);
        sb.append(", mIsStarted=").append(mIsStarted);
        sb.append('}');
        return sb.toString();
    }

    // Visible for testing
    @VisibleForTesting
    int getSensorInterval()
    {
        // Returns the sampling rate handed to the sensor framework, not the millisecond interval
        // that mTimeIntervalHelper checks.
        return mRateUs;
    }

    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper()
    {
        return mTimeIntervalHelper;
    }

    @Override
    public String getName()
    {
        return "AmbientTemperature";
    }
}
