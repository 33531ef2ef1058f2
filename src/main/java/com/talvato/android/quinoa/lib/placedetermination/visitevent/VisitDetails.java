package com.talvato.android.quinoa.lib.placedetermination.visitevent;

import com.google.gson.annotations.SerializedName;

/**
 * Where and when a visit took place, as sent for personalized place identification. The dates are
 * in VisitEventItem.VISIT_DATE_FORMAT.
 */
public class VisitDetails {

    @SerializedName("latitude")
    private final double mLatitude;
    @SerializedName("longitude")
    private final double mLongitude;
    @SerializedName("accuracy")
    private final String mAccuracy;
    @SerializedName("type")
    private final String mType;
    @SerializedName("arrival")
    private final String mArrival;
    @SerializedName("departure")
    private final String mDeparture;

    public VisitDetails(double latitude, double longitude, String accuracy, String type, String arrival,
                        String departure) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mType = type;
        mArrival = arrival;
        mDeparture = departure;
    }

    @Override
    public String toString() {
        return "VisitDetails{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAccuracy='" + mAccuracy + '\'' +
                ", mType='" + mType + '\'' +
                ", mArrival='" + mArrival + '\'' +
                ", mDeparture='" + mDeparture + '\'' +
                '}';
    }
}
