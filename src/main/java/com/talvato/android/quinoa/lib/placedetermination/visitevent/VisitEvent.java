package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import com.google.gson.annotations.SerializedName;

/**
 * One visit kept for personalized place identification, in the shape of a written event.
 */
public class VisitEvent {

    @SerializedName("event_id")
    private final String mEventId;
    @SerializedName("event_type")
    private final int mEventType;
    @SerializedName("timestamp")
    private final long mTimestamp;
    @SerializedName("seconds_from_gmt")
    private final long mSecondsFromGmt;
    @SerializedName("details")
    private final VisitDetails mDetails;

    public VisitEvent(String eventId, int eventType, long timestamp, long secondsFromGmt, VisitDetails details) {
        mEventId = eventId;
        mEventType = eventType;
        mTimestamp = timestamp;
        mSecondsFromGmt = secondsFromGmt;
        mDetails = details;
    }

    @Override
    public String toString() {
        return "VisitEvent{" +
                "mEventId='" + mEventId + '\'' +
                ", mEventType=" + mEventType +
                ", mTimestamp=" + mTimestamp +
                ", mSecondsFromGmt=" + mSecondsFromGmt +
                ", mDetails=" + mDetails +
                '}';
    }
}
