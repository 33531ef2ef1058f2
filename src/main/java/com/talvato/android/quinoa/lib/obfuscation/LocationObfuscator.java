/*
 * Checks whether a location fix lies near the stored home point, or whether home is unknown. If
 * either holds, it snaps the fix's latitude and longitude onto a grid of fixed steps and returns
 * it wrapped with a true flag; otherwise it returns the fix unchanged with a false flag. The step
 * is the constructor's integer divided by 100000, and a step that is not positive is replaced by a
 * fallback step of 0.5.
 */
package com.talvato.android.quinoa.lib.obfuscation;

import android.location.Location;

import com.talvato.android.quinoa.lib.Tracer;

public class LocationObfuscator {

    private static final Tracer TRACER = new Tracer("LocationObfuscator");

    private static final double OBFUSCATION_INTERVAL_FALLBACK = 0.5;     // fallback interval
    public static final int OBFUSCATION_DISTANCE_FROM_HOME = 333;

    private double mObfuscationInterval;
    private Location mHomeLocation;

    public LocationObfuscator(Location homeLocation, int obfuscationInterval) {
        mHomeLocation = homeLocation;
        // scale the configured interval down to coordinate units
        mObfuscationInterval = obfuscationInterval / 100000D;
    }

    public ObfuscatedLocation attemptToObfuscate(Location location) {
        if (shouldObfuscate(location)) {
            Location obfuscatedLocation = new Location("obfuscated");
            // Copies every field of the fix first, so time, accuracy and the rest survive, and
            // then replaces only latitude and longitude.
            obfuscatedLocation.set(location);
            obfuscatedLocation.setLatitude(obfuscate(location.getLatitude()));
            obfuscatedLocation.setLongitude(obfuscate(location.getLongitude()));
            return new ObfuscatedLocation(obfuscatedLocation, true);
        } else {
            return new ObfuscatedLocation(location, false);
        }
    }

    public double obfuscate(double original) {
        try {
            return roundByInterval(original, mObfuscationInterval);
        } catch (Exception e) {
            TRACER.trace(e.getMessage());
            return roundByIntervalFallback(original, OBFUSCATION_INTERVAL_FALLBACK);
        }
    }

    private boolean shouldObfuscate(Location location) {
        return !isHomeLocationKnown() || isWithinObfuscationRangeOfHome(location);
    }

    private boolean isHomeLocationKnown() {
        return mHomeLocation != null &&
                mHomeLocation.getLatitude() != 0 &&
                mHomeLocation.getLongitude() != 0;
    }

    private boolean isWithinObfuscationRangeOfHome(Location location) {
        return !(mHomeLocation.distanceTo(location) > OBFUSCATION_DISTANCE_FROM_HOME);
    }

    private double roundByInterval(double original, double interval) {
        if (interval <= 0) {
            throw new NumberFormatException("Interval less than or equal to zero");
        }
        // Example with step 0.00333 and latitude 52.3741: 52.3741 / 0.00333 = 15727.955, ceil
        // gives 15727, and 15727 * 0.00333 = 52.37091.
        return ceil(original / interval) * interval;
    }

    private double roundByIntervalFallback(double original, double interval) {
        return ceil(original / interval) * interval;
    }

    private double ceil(double d) {
        // Math.round returns a long and dividing it by the int 100 drops the fraction, so
        // 15727.955 becomes 1572796 / 100 = 15727, a whole number of steps.
        return Math.round(d * 100) / 100;
    }
}
