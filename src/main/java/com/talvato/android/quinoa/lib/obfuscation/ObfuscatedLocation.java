package com.talvato.android.quinoa.lib.obfuscation;

import android.location.Location;

/**
 * A location together with whether its coordinates were coarsened for privacy.
 */
public class ObfuscatedLocation {

    private final Location mLocation;
    private final boolean mIsObfuscated;

    public ObfuscatedLocation(Location location, boolean isObfuscated) {
        mLocation = location;
        mIsObfuscated = isObfuscated;
    }

    public Location getLocation() {
        return mLocation;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public boolean isObfuscated() {
        return mIsObfuscated;
    }

    /**
     * Location has no equals of its own, so the coordinates, accuracy and time are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObfuscatedLocation)) return false;

        ObfuscatedLocation that = (ObfuscatedLocation) o;

        if (mIsObfuscated != that.mIsObfuscated) return false;
        if (mLocation == null || that.mLocation == null) return mLocation == that.mLocation;
        return Double.compare(mLocation.getLatitude(), that.mLocation.getLatitude()) == 0
                && Double.compare(mLocation.getLongitude(), that.mLocation.getLongitude()) == 0
                && Float.compare(mLocation.getAccuracy(), that.mLocation.getAccuracy()) == 0
                && mLocation.getTime() == that.mLocation.getTime();
    }

    @Override
    public int hashCode() {
        int result = mIsObfuscated ? 1 : 0;
        if (mLocation != null) {
            long temp = Double.doubleToLongBits(mLocation.getLatitude());
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(mLocation.getLongitude());
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + Float.floatToIntBits(mLocation.getAccuracy());
            result = 31 * result + (int) (mLocation.getTime() ^ (mLocation.getTime() >>> 32));
        }
        return result;
    }

    @Override
    public String toString() {
        return "ObfuscatedLocation{" +
                "mLocation=" + mLocation +
                ", mIsObfuscated=" + mIsObfuscated +
                '}';
    }
}
