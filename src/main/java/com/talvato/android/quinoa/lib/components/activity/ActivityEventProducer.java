/*
 * Bridges Play Services activity recognition into the sensor callback model: start hands this
 * object and the detection interval to ActivityIntentService through an activity client handler,
 * and the service reports each result through onActivityUpdated. Each result becomes one
 * ActivityEventItem, stamped with the app context's current ids, that every registered callback
 * receives. A started flag makes repeated start or stop calls return early, and exceptions while
 * building or dispatching an item are traced instead of thrown. The public start and stop get the
 * client handler from a new SenseGoogleApiFactory, while the protected overloads take one
 * directly.
 */
package com.talvato.android.quinoa.lib.components.activity;

import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventCallback;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.activity.ActivityIntentService;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityIntentServiceCallback;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of ISensorEventProducer which wraps Google Play Services Activity Recognition API.
 * <br>
 * Sensor events are delivered to the registered ISensorEventCallback instances.
 */
public class ActivityEventProducer implements ISensorEventProducer, IActivityIntentServiceCallback {

    private static final Tracer TRACER = new Tracer("ActivityEventProducer");

    /**
     * Copy-on-write lets callbacks be added or removed while onActivityUpdated is iterating.
     */
    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    /**
     * Passed unchanged to ActivityIntentService.start; its unit is set by that service.
     */
    private final long mDetectionInterval;

    /**
     * Reported by getStatus and checked so start and stop only act on a real state change.
     */
    private boolean mIsStarted = false;

    public ActivityEventProducer(AppContext appContext, long detectionInterval) {
        mAppContext = appContext;
        mDetectionInterval = detectionInterval;
    }

    @Override
    public void addCallback(ISensorEventCallback eventCallback) {
        mEventCallbacks.add(eventCallback);
    }

    @Override
    public void removeCallback(ISensorEventCallback eventCallback) {
        mEventCallbacks.remove(eventCallback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        // A new factory is built on every call, so start and stop each obtain their own client
        // handler.
        start(quinoaContext, new SenseGoogleApiFactory().getActivityClientHandler(quinoaContext));
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        stop(quinoaContext, new SenseGoogleApiFactory().getActivityClientHandler(quinoaContext));
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.ACTIVITY;
    }

    protected void start(QuinoaContext quinoaContext, IActivityClientHandler activityClientHandler) {
        if (mIsStarted) {
            return; // already started
        }

        // The flag is set before the service is started, so a second start arriving during this
        // call returns early.
        mIsStarted = true;
        TRACER.trace("start");

        ActivityIntentService.start(quinoaContext, mDetectionInterval, this, activityClientHandler);
    }

    protected void stop(QuinoaContext quinoaContext, IActivityClientHandler activityClientHandler) {
        if (!mIsStarted) {
            return; // Already stopped
        }

        mIsStarted = false;
        TRACER.trace("stop");
        // This producer is passed as the callback object, matching what start registered.
        ActivityIntentService.stop(quinoaContext, this, activityClientHandler);
    }

    @Override
    public void onActivityUpdated(ActivityRecognitionResult result) {
        try {
            // The item is built once with the current time as creation date, and the same instance
            // goes to every callback.
            ActivityEventItem eventItem = new ActivityEventItem(new Date(), result,
                    mAppContext.getCorrelationId(), mAppContext.getParentCorrelationId(),
                    mAppContext.getVisitId());
            // The loop sits inside the try, so an exception from one callback skips every callback
            // after it for this result.
            for (ISensorEventCallback eventCallback : mEventCallbacks) {
                eventCallback.onEventOccured(this, eventItem);
            }
        } catch (Exception ex) {
            // Errors are traced and swallowed so that a failure for one result does not reach the
            // intent service.
            TRACER.traceError(ex);
        }
    }

    @Override
    public String toString() {
        return "ActivityEventProducer{" +
                "mAppContext=" + mAppContext +
                ", mEventCallbacks=" + mEventCallbacks +
                ", mDetectionInterval=" + mDetectionInterval +
                ", mIsStarted=" + mIsStarted +
                '}';
    }

    /**
     * Can be used to determine the detection interval used to set up this instance
     * @return the detection interval
     */
    @VisibleForTesting
    long getDetectionInterval() {
        return mDetectionInterval;
    }

    @Override
    public String getName() { return "Activity"; }

}
