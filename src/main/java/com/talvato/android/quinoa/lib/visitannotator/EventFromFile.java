/*
 * One line of an event file as read by Gson: a numeric event type, a time as a long and an
 * optional details object. VisitAnnotatorManager compares the event type with each annotator's
 * SensorEventType value to decide whether a file already holds that annotation.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed event model
 */
public class EventFromFile {

    @SerializedName("event_type")
    private int mEventType;
    @SerializedName("event_time")
    private long mEventTime;
    /**
     * Null when the line has no "details" key, so callers such as EventFileParser check it before
     * reading ids.
     */
    @SerializedName("details")
    private EventDetailsFromFile mDetails;

    public EventFromFile(int eventType, long eventTime, EventDetailsFromFile details) {
        mEventType = eventType;
        mEventTime = eventTime;
        mDetails = details;
    }

    public int getEventType() {
        return mEventType;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public EventDetailsFromFile getDetails() {
        return mDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventFromFile eventFromFile = (EventFromFile) o;

        if (mEventType != eventFromFile.mEventType) return false;
        if (mEventTime != eventFromFile.mEventTime) return false;
        // Null-safe check that delegates to EventDetailsFromFile.equals; two events with null
        // details are equal when type and time match.
        return !(mDetails != null ? !mDetails.equals(eventFromFile.mDetails) : eventFromFile.mDetails != null);

    }

    @Override
    public int hashCode() {
        int result = mEventType;
        // The long time is folded into an int by XORing its high and low 32 bits before mixing.
        result = 31 * result + (int) (mEventTime ^ (mEventTime >>> 32));
        result = 31 * result + (mDetails != null ? mDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mEventType=" + mEventType +
                ", mEventTime=" + mEventTime +
                ", mDetails=" + mDetails +
                '}';
    }
}
