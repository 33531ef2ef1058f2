/*
 * Base for event items. It stores the capture and event times, the event type, the correlation and
 * parent correlation ids and the visit id, and returns them through the IEventItem getters. The
 * three id fields carry Gson serialized names, while the times and the type are marked with
 * Exclude. equals and hashCode cover all six fields, and subclasses that add data extend them
 * through super.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.events.IEventItem;
import com.talvato.android.quinoa.lib.helpers.gson.Exclude;

import java.util.Date;

/**
 * The base event item for quinoa classes that need to write
 * to json.
 * All component events in Quinoa need to extend this class
 */
public abstract class BaseEventItem implements IEventItem {

    @SerializedName("correlation_id")
    protected String mCorrelationId;
    @SerializedName("parent_correlation_id")
    protected String mParentCorrelationId;
    @SerializedName("visit_id")
    protected long mVisitId;
    @Exclude
    protected Date mCaptureTime;
    @Exclude
    protected Date mEventTime;
    @Exclude
    protected SensorEventType mEventType;

    /**
     * Initializes a new instance of the BaseEventItem class.
     *
     * @param captureTime The capture time.
     * @param eventTime   The event time.
     * @param eventType   Type of the event.
     */
    protected BaseEventItem(Date captureTime, Date eventTime, SensorEventType eventType,
                            String correlationId, String parentCorrelationId, long visitId) {
        // Assigns every argument as given without checks. The Date objects are stored by
        // reference, so a caller that later mutates one also changes this item's times and its
        // hash.
        mCaptureTime = captureTime;
        mEventTime = eventTime;
        mEventType = eventType;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
    }

    /**
     * Gets the event time.
     *
     * @return The event time
     */
    @Override
    public Date getEventTime() {
        return mEventTime;
    }

    /**
     * Gets the capture time.
     *
     * @return The capture time
     */
    @Override
    public Date getCaptureTime() {
        return mCaptureTime;
    }

    /**
     * Gets the type of the event.
     *
     * @return The type of the event
     */
    @Override
    public SensorEventType getEventType() {
        return mEventType;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so two BaseEventItem subclasses with matching base fields compare equal
        // here unless the subclass overrides equals with its own class check.
        if (!(o instanceof BaseEventItem)) return false;

        BaseEventItem baseEventItem = (BaseEventItem) o;

        if (mVisitId != baseEventItem.mVisitId) return false;
        // Dates are compared with Date.equals, which matches on the millisecond value.
        if (mEventTime != null ? !mEventTime.equals(baseEventItem.mEventTime) : baseEventItem.mEventTime != null) {
            return false;
        }
        if (mCaptureTime != null ? !mCaptureTime.equals(baseEventItem.mCaptureTime) : baseEventItem.mCaptureTime != null) {
            return false;
        }
        // The event type is compared by reference.
        if (mEventType != baseEventItem.mEventType) {
            return false;
        }
        if (mCorrelationId != null ? !mCorrelationId.equals(baseEventItem.mCorrelationId) : baseEventItem.mCorrelationId != null) {
            return false;
        }
        return mParentCorrelationId != null ? mParentCorrelationId.equals(baseEventItem.mParentCorrelationId) : baseEventItem.mParentCorrelationId == null;
    }

    @Override
    public int hashCode() {
        // Built from the same six fields that equals compares, so equal items hash alike; null
        // fields contribute 0 and the visit id is folded by XOR-ing its two 32-bit halves.
        int result = mEventTime != null ? mEventTime.hashCode() : 0;
        result = 31 * result + (mCaptureTime != null ? mCaptureTime.hashCode() : 0);
        result = 31 * result + (mEventType != null ? mEventType.hashCode() : 0);
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        result = 31 * result + (int) (mVisitId ^ (mVisitId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "BaseEventItem{" +
                "mCaptureTime=" + mCaptureTime +
                ", mEventTime=" + mEventTime +
                ", mEventType=" + mEventType +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                ", mVisitId=" + mVisitId +
                '}';
    }
}
