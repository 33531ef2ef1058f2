/*
 * Holds the nested details object of one event line, filled by Gson from the keys named in each
 * @SerializedName and read back only through getters, since there are no setters. EventFileParser
 * copies the visit id and both correlation ids from it, and annotators see it through
 * ParsedEventFileData. Equality and hashing cover all nine fields, so two events with identical
 * details compare equal and hash alike.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.google.gson.annotations.SerializedName;

/**
 * Event details model
 */
public class EventDetailsFromFile {

    /**
     * Gson matches JSON keys by these annotation strings, not by field names, so a field can be
     * renamed freely but changing a string stops existing files from filling that field.
     */
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;
    /**
     * Stored as a double although the constructor takes an int, so a value passed in code is
     * widened (12 becomes 12.0), while Gson can fill a fractional value read from a file.
     */
    @SerializedName("accuracy")
    private double mAccuracy;
    @SerializedName("speed")
    private double mSpeed;
    @SerializedName("altitude")
    private double mAltitude;
    @SerializedName("correlation_id")
    private String mCorrelationId;
    @SerializedName("parent_correlation_id")
    private String mParentCorrelationId;
    /**
     * Read by EventFileParser as the visit id of the whole file when this event is the last one
     * carrying details.
     */
    @SerializedName("visit_id")
    private int mVisitId;
    @SerializedName("obfuscated")
    private boolean mIsLocationObfuscated;

    /**
     * Assigns every field directly with no validation, so null correlation ids and any numeric
     * values are accepted as given.
     */
    public EventDetailsFromFile(
            double latitude,
            double longitude,
            int accuracy,
            double speed,
            double altitude,
            String correlationId,
            String parentCorrelationId,
            int visitId,
            boolean isLocationObfuscated) {

        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracy = accuracy;
        mSpeed = speed;
        mAltitude = altitude;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
        mIsLocationObfuscated = isLocationObfuscated;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    public int getVisitId() {
        return mVisitId;
    }

    public boolean isLocationObfuscated() {
        return mIsLocationObfuscated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventDetailsFromFile that = (EventDetailsFromFile) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values used by hashCode so equal objects always hash alike.
        if (Double.compare(that.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(that.mLongitude, mLongitude) != 0) return false;
        if (Double.compare(that.mAccuracy, mAccuracy) != 0) return false;
        if (Double.compare(that.mSpeed, mSpeed) != 0) return false;
        if (Double.compare(that.mAltitude, mAltitude) != 0) return false;
        if (mVisitId != that.mVisitId) return false;
        if (mIsLocationObfuscated != that.mIsLocationObfuscated) return false;
        // Null-safe string comparison: two null ids are equal, while a null and a non-null id are
        // unequal.
        if (mCorrelationId != null ? !mCorrelationId.equals(that.mCorrelationId) : that.mCorrelationId != null)
            return false;
        return !(mParentCorrelationId != null ? !mParentCorrelationId.equals(that.mParentCorrelationId) : that.mParentCorrelationId != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each double is turned into its 64-bit pattern and folded to an int by XORing the high
        // and low halves, then mixed as 31 * result plus the next field.
        temp = Double.doubleToLongBits(mLatitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mAccuracy);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mAltitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null string contributes 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        result = 31 * result + mVisitId;
        // The boolean flag contributes 1 for true and 0 for false as the final mixing step.
        result = 31 * result + (mIsLocationObfuscated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EventDetailsFromFile{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAccuracy=" + mAccuracy +
                ", mSpeed=" + mSpeed +
                ", mAltitude=" + mAltitude +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                ", mVisitId=" + mVisitId +
                ", mIsLocationObfuscated=" + mIsLocationObfuscated +
                '}';
    }
}
