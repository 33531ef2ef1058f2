package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.SensorEventType;

/**
 * Holds the type, time and ids every high-frequency item carries. Subclasses add the readings and
 * write them.
 */
public abstract class BaseHighFrequencyEventItem implements HighFrequencyEventItem {

    private final SensorEventType mEventType;
    private final long mEventTime;
    private final String mCorrelationId;
    private final String mParentCorrelationId;
    private final long mVisitId;

    protected BaseHighFrequencyEventItem(SensorEventType eventType, long eventTime, String correlationId,
                                         String parentCorrelationId, long visitId) {
        mEventType = eventType;
        mEventTime = eventTime;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
    }

    @Override
    public SensorEventType getEventType() {
        return mEventType;
    }

    @Override
    public long getEventTime() {
        return mEventTime;
    }

    @Override
    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Override
    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    @Override
    public long getVisitId() {
        return mVisitId;
    }
}
