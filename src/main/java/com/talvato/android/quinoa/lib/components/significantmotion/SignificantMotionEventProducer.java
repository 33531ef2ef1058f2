/*
 * Turns the platform's one-shot significant-motion trigger into a stream of event items for
 * registered callbacks. start asks the SensorHelper given to the constructor to arm the trigger,
 * and stop cancels it. onTrigger builds an item per callback from the event timestamp and the
 * AppContext's correlation data, then re-arms the trigger. mIsStarted makes repeated start or stop
 * calls return early and backs getStatus; the QuinoaContext argument is not read by either method.
 */
package com.talvato.android.quinoa.lib.components.significantmotion;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SignificantMotionEventProducer extends TriggerEventListener implements ISensorEventProducer {

    /**
     * Iterated in registration order on each trigger; duplicates are kept, so a callback added
     * twice is notified twice, and remove drops only one occurrence.
     */
    private final List<ISensorEventCallback> mEventCallbacks;

    private final SensorHelper mSensorHelper;

    private final AppContext mAppContext;

    private SensorTimestampConverter mTimestampConverter;

    private boolean mIsStarted;

    public SignificantMotionEventProducer(SensorHelper sensorHelper, AppContext appContext, SensorTimestampConverter timestampConverter) {
        mEventCallbacks = new ArrayList<>();

        mIsStarted = false;
        mSensorHelper = sensorHelper;
        mAppContext = appContext;
        mTimestampConverter = timestampConverter;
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
        // A second start while armed returns early, so this method never requests the trigger
        // twice in a row.
        if (mIsStarted) {
            return;
        }

        mIsStarted = true;

        mSensorHelper.requestTriggerSensor(this, mSensorHelper.getSignificantMotion());
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        // Stopping when not started does nothing, so stop can be called freely during teardown.
        if (!mIsStarted) {
            return;
        }

        mIsStarted = false;

        mSensorHelper.cancelTriggerSensor(this, mSensorHelper.getSignificantMotion());
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.SIGNIFICANT_MOTION;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void onTrigger(TriggerEvent event) {
        // A significant-motion trigger disarms itself after it fires, so after notifying callbacks
        // the method requests it again; without that, only the first motion would be reported.
        for (ISensorEventCallback eventCallback : mEventCallbacks) {
            // event.timestamp is in nanoseconds and the converter maps it to milliseconds. The
            // value is the same on every pass, but new Date() is taken once per callback, so
            // callbacks can see slightly different event times.
            long sensorTimeInMillis = mTimestampConverter.convertNanosTimestampToMillis(event.timestamp);
            eventCallback.onEventOccured(this, new SignificantMotionEventItem(sensorTimeInMillis, new Date(),
                    mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(), mAppContext.getVisitId()));
        }

        // request the next trigger
        mSensorHelper.requestTriggerSensor(this, mSensorHelper.getSignificantMotion());
    }

    @Override
    public String toString() {
        return "SignificantMotionEventProducer{"
                + "mEventCallbacks="
                + mEventCallbacks
                + ", mAppContext="
                + mAppContext
                + ", mTimestampConverter="
                + mTimestampConverter
                + ", mIsStarted="
                + mIsStarted
                + '}';
    }

    @Override
    public String getName() {
        return "SignificantMotion";
    }
}
