package com.talvato.android.quinoa.lib.visit;

import java.util.Date;

/**
 * A stay at one place: where, when it began and, once known, when it ended. An unknown date is
 * EMPTY_DATE.
 */
public class Visit {

    public static final Date EMPTY_DATE = new Date(0L);

    private final long mId;
    private final VisitType mVisitType;
    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;
    private final Date mArrivalDate;
    private final Date mDepartureDate;
    private final String mCorrelationId;
    private final String mParentCorrelationId;

    public Visit(long id, VisitType visitType, double latitude, double longitude, float accuracy,
                 Date arrivalDate, Date departureDate, String correlationId, String parentCorrelationId) {
        mId = id;
        mVisitType = visitType;
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mArrivalDate = arrivalDate;
        mDepartureDate = departureDate;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
    }

    public long getId() {
        return mId;
    }

    public VisitType getVisitType() {
        return mVisitType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public Date getArrivalDate() {
        return mArrivalDate;
    }

    public Date getDepartureDate() {
        return mDepartureDate;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    @Override
    public String toString() {
        return "Visit{" +
                "mId=" + mId +
                ", mVisitType=" + mVisitType +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAccuracy=" + mAccuracy +
                ", mArrivalDate=" + mArrivalDate +
                ", mDepartureDate=" + mDepartureDate +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                '}';
    }
}
