/*
 * Listens to the light sensor on its own handler thread and forwards readings to registered
 * callbacks. Events are forwarded only when the TimeIntervalHelper reports that its interval has
 * passed, so dispatch is throttled beyond the sensor rate. start and stop are guarded by
 * mIsStarted; stop unregisters the listener and then quits the thread. Each forwarded event
 * becomes a new LightEventItem per callback, carrying the current Date and the AppContext's
 * correlation and visit ids.
 */
package com.talvato.android.quinoa.lib.components.light;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LightEventProducer implements ISensorEventProducer, SensorEventListener
{
    /**
     * Copy-on-write iteration lets callbacks be added or removed from another thread while
     * onSensorChanged is dispatching.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    private final int mRateUs;
    private boolean mIsStarted = false;
    private Handler mHandler;
    private SensorTimestampConverter mTimestampConverter;
    /**
     * Consulted once per sensor event; when it reports the interval has not passed, the event is
     * dropped for every callback.
     */
    private TimeIntervalHelper mTimeIntervalHelper;

    public LightEventProducer(AppContext appContext, int rateUs, SensorTimestampConverter sensorTimestampConverter, TimeIntervalHelper timeIntervalHelper)
    {
        mAppContext = appContext;
        mRateUs = rateUs;
        mTimestampConverter = sensorTimestampConverter;
        mTimeIntervalHelper = timeIntervalHelper;
    }

    @Override
    public void addCallback(ISensorEventCallback onEventCallback)
    {
        mEventCallbacks.add(onEventCallback);
    }

    @Override
    public void removeCallback(ISensorEventCallback onEventCallback)
    {
        mEventCallbacks.remove(onEventCallback);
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
        // The handler thread is created on the first start, and sensor events are then delivered
        // on its looper.
        sensorHelper.registerListener(this, sensorHelper.getLight(), mRateUs, getHandler());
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
        // Unregistering before stopHandler keeps the sensor from posting events to a looper that
        // has already quit.
        sensorHelper.unregisterListener(this, sensorHelper.getLight());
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
        return SensorComponentType.LIGHT;
    }

    @Override
    public AppContext getAppContext()
    {
        return mAppContext;
    }


    /**
     * Creates a LightEventItem from the sensor event and submits the event item to all the
     * provided callbacks.
     * @param sensorEvent a sensor event from the OS
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // hasPassed is called once, before the loop, so a single check decides for all callbacks
        // whether this reading is forwarded.
        if(!mTimeIntervalHelper.hasPassed())
        {
            return;
        }
        for (ISensorEventCallback onEventCallback : mEventCallbacks)
        {
            SensorEventWrapper sensorEventWrapper = SensorEventWrapper.createSensorEventWrapper(sensorEvent, mTimestampConverter);
            // The Date is created per callback, so callbacks may see slightly different timestamps
            // for the same reading.
            LightEventItem eventToDispatch = new LightEventItem(sensorEventWrapper, new Date(), mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId());
            onEventCallback.onEventOccured(this, eventToDispatch);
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
            // Each fresh start after a stop creates a new thread, because stopHandler clears
            // mHandler.
            HandlerThread handlerThread = new HandlerThread("Light");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }

        return mHandler;
    }

    private void stopHandler()
    {
        if (mHandler != null)
        {
            // quit ends the loop and discards pending messages; clearing the field lets the next
            // getHandler rebuild the thread.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @VisibleForTesting
    int getSensorInterval()
    {
        return mRateUs;
    }

    /**
     * A package-private accessor that lets tests inspect the throttle the builder supplied.
     */
    @VisibleForTesting
    TimeIntervalHelper getTimeIntervalHelper()
    {
        return mTimeIntervalHelper;
    }

    @Override
    public String toString() {
        return "LightEventProducer{" +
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
        return "Light";
    }
}
