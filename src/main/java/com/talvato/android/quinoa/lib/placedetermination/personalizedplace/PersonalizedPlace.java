/*
 * Holds one learned place: a type tag, a centre latitude and longitude, and a radius, which Gson
 * reads and writes under the keys type, latitude, longitude and radius. The type is not set by
 * either constructor and is filled in later through setType, as the manager does before saving.
 * Equality and hashing cover all four fields. getLocation turns the centre into an Android
 * Location.
 */
package com.talvato.android.quinoa.lib.placedetermination.personalizedplace;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class PersonalizedPlace {

    public static final String TYPE_HOME = "Home";
    public static final String TYPE_WORK = "Work";

    @SerializedName("type")
    private String mType;

    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("radius")
    private int mRadius;

    /**
     * Gson uses this constructor. Numeric fields start at zero and the type at null, which is
     * exactly what a stored "{}" produces.
     */
    public PersonalizedPlace() {
    }

    public PersonalizedPlace(double latitude, double longitude, int radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getRadius() {
        return mRadius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PersonalizedPlace that = (PersonalizedPlace) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the doubleToLongBits values that hashCode mixes in.
        if (Double.compare(that.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(that.mLongitude, mLongitude) != 0) return false;
        if (mRadius != that.mRadius) return false;
        // Two null types count as equal; a null and a non-null type do not.
        return !(mType != null ? !mType.equals(that.mType) : that.mType != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = mType != null ? mType.hashCode() : 0;
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + mRadius;
        return result;
    }

    @Override
    public String toString() {
        return "PersonalizedPlace{" +
                "mType='" + mType + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mRadius=" + mRadius +
                '}';
    }

    /**
     * The provider name is empty and the radius is not carried over; only the centre coordinates
     * are set.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        return location;
    }
}
