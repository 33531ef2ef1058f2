/*
 * Streams geomagnetic-field readings to registered callbacks as GeomagneticFieldEventItem objects.
 * start registers this object as a sensor listener with a handler on a lazily created background
 * thread. stop unregisters it and quits that thread, and the mIsStarted flag turns repeated calls
 * to either into no-ops. Each reading that reaches onSensorChanged passes through the
 * TimeIntervalHelper gate; if it passes, it is wrapped and delivered to every callback together
 * with the current AppContext identifiers.
 */
package com.talvato.android.quinoa.lib.components.geomagneticfield;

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

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class GeomagneticFieldEventProducer implements ISensorEventProducer, SensorEventListener
{
    /**
     * CopyOnWriteArrayList lets callbacks be added or removed while onSensorChanged iterates,
     * since each loop walks a snapshot taken when it began.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    /**
     * Null until the first start and reset to null by stopHandler, so each start after a stop gets
     * a new thread.
     */
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    private TimeIntervalHelper mTimeIntervalHelper;
    /**
     * Fixed at construction from the configured interval and passed unchanged on every
     * registration.
     */
    private final int mRateUs;
    private boolean mIsStarted;

    public GeomagneticFieldEventProducer(AppContext appContext, int rateUs,
                                         SensorTimestampConverter timestampConverter,
                                         TimeIntervalHelper timeIntervalHelper)
    {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = timestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // no-op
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
    public void start(QuinoaContext context)
    {
        if (mIsStarted)
        {
            return;
        }
        mIsStarted = true;
        SensorHelper sensorHelper = context.getSensorHelper();
        // getHandler creates the background thread on first use, so no thread exists until the
        // producer is started.
        sensorHelper.registerListener(this, sensorHelper.getGeomagneticField(), mRateUs, getHandler());
    }

    @Override
    public void stop(QuinoaContext context)
    {
        if (!mIsStarted)
        {
            return;
        }
        mIsStarted = false;
        SensorHelper sensorHelper = context.getSensorHelper();
        // Unregistering comes before stopHandler; stopHandler clears mHandler, so the next start
        // builds a fresh thread.
        sensorHelper.unregisterListener(this, sensorHelper.getGeomagneticField());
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
        return SensorComponentType.MAGNETIC_FIELD;
    }

    @Override
    public AppContext getAppContext()
    {
        return mAppContext;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Readings for which the helper's hasPassed returns false are dropped without reaching any
        // callback.
        if (!mTimeIntervalHelper.hasPassed())
        {
            return;
        }
        for (ISensorEventCallback callback : mEventCallbacks)
        {
            // The wrapper is built inside the loop, so each callback receives its own
            // SensorEventWrapper and event item, stamped with the wall-clock time of delivery;
            // with no callbacks, nothing is created.
            SensorEventWrapper sensorEventWrapper =
                    SensorEventWrapper.createSensorEventWrapper(event, mTimestampConverter);
            callback.onEventOccurred(
                    this,
                    new GeomagneticFieldEventItem(
                            sensorEventWrapper,
                            System.currentTimeMillis(),
                            mAppContext.getCorrelationId(),
                            mAppContext.getParentCorrelationId(),
                            mAppContext.getVisitId()
                    )
            );
        }
    }

    /**
     * Lazily starts a HandlerThread named "GeomagneticField" and binds a Handler to its looper;
     * later calls reuse that handler until stopHandler clears it.
     */
    private Handler getHandler()
    {
        if (mHandler == null)
        {
            HandlerThread handlerThread = new HandlerThread("GeomagneticField");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    private void stopHandler()
    {
        if (mHandler != null)
        {
            // Quitting the looper ends the HandlerThread, and dropping the reference lets
            // getHandler build a new one on the next start.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public String toString()
    {
        return "GeomagneticFieldEventProducer{" +
                "mEventCallbacks=" + mEventCallbacks +
                ", mAppContext=" + mAppContext +
                ", mHandler=" + mHandler +
                ", mTimestampConverter=" + mTimestampConverter +
                ", mTimeIntervalHelper=" + mTimeIntervalHelper +
                ", mRateUs=" + mRateUs +
                ", mIsStarted=" + mIsStarted +
                '}';
    }

    @Override
    public String getName() { return "GeomagneticField"; }

    /**
     * Package-private so tests can read the rate the builder computed from the interval.
     */
    @VisibleForTesting
    int getSensorInterval()
    {
        return mRateUs;
    }

    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper()
    {
        return mTimeIntervalHelper;
    }
}
