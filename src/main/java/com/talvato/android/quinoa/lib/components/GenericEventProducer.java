package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the producers that report GenericEventItems: the callbacks, the app context whose
 * ids go into every item, and the started state. Subclasses start and stop their own source.
 */
public abstract class GenericEventProducer implements ISensorEventProducer {

    private final List<ISensorEventCallback> mEventCallbacks = new CopyOnWriteArrayList<>();
    private final AppContext mAppContext;
    private boolean mIsStarted;

    protected GenericEventProducer(AppContext appContext) {
        mAppContext = appContext;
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
    public AppContext getAppContext() {
        return mAppContext;
    }

    /**
     * A repeated start or stop is ignored.
     */
    @Override
    public void start(QuinoaContext quinoaContext) {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        onStart(quinoaContext);
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        onStop(quinoaContext);
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    protected boolean isStarted() {
        return mIsStarted;
    }

    protected abstract void onStart(QuinoaContext quinoaContext);

    protected abstract void onStop(QuinoaContext quinoaContext);

    /**
     * Adds the ids of the app context to the values and hands one item to every callback.
     */
    protected void dispatch(SensorEventType eventType, Map<String, String> values) {
        values.put("correlation_id", mAppContext.getCorrelationId());
        values.put("parent_correlation_id", mAppContext.getParentCorrelationId());
        values.put("visit_id", String.valueOf(mAppContext.getVisitId()));
        GenericEventItem eventItem = new GenericEventItem(new Date(), eventType, values);
        for (ISensorEventCallback callback : mEventCallbacks) {
            callback.onEventOccured(this, eventItem);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mAppContext=" + mAppContext +
                ", mEventCallbacks=" + mEventCallbacks +
                ", mIsStarted=" + mIsStarted +
                '}';
    }
}
