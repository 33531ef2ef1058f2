package com.talvato.android.quinoa.lib.visit;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

/**
 * The part of a location fix the visit detector keeps between runs; stored as JSON.
 */
public class LocationWrapper {

    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;
    @SerializedName("accuracy")
    private float mAccuracy;
    @SerializedName("time")
    private long mTime;

    public LocationWrapper(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAccuracy = location.getAccuracy();
        mTime = location.getTime();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Radius in meters.
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * Epoch milliseconds of the fix.
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Distance in meters.
     */
    public float distanceTo(LocationWrapper other) {
        float[] results = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, other.mLatitude, other.mLongitude, results);
        return results[0];
    }

    public Location toLocation() {
        Location location = new Location("visit");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        location.setAccuracy(mAccuracy);
        location.setTime(mTime);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationWrapper)) return false;

        LocationWrapper that = (LocationWrapper) o;

        return Double.compare(that.mLatitude, mLatitude) == 0
                && Double.compare(that.mLongitude, mLongitude) == 0
                && Float.compare(that.mAccuracy, mAccuracy) == 0
                && mTime == that.mTime;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(mLatitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + Float.floatToIntBits(mAccuracy);
        result = 31 * result + (int) (mTime ^ (mTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LocationWrapper{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAccuracy=" + mAccuracy +
                ", mTime=" + mTime +
                '}';
    }
}
