package com.talvato.android.quinoa.lib.helpers;

import android.location.Location;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.obfuscation.LocationObfuscator;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;

import java.util.Calendar;

/**
 * Provides a convenient means to obfuscate locations for privacy and other purposes.
 * Also includes utils to hash access points and other potentially identifiable information.
 */
public class PrivacyUtil {

    private static final int LOC_CLEAR_START_HOUR = 8;
    private static final int LOC_CLEAR_END_HOUR = 19;

    private static final double LOCATION_COORD_DECIMALS = 2;
    /**
     * Two decimals give a multiplier of 100.
     */
    private static final double LOCATION_COORD_MULTIPLIER = Math.pow(10, LOCATION_COORD_DECIMALS);

    /**
     * Generate a new ObfuscatedLocation for the given Context using a standard accuracy.
     * @param ctx a QuinoaContext with which to initialize the ObfuscatedLocation Objects
     * @param loc the location to obfuscate
     * @return the generated ObfuscatedLocation for this location
     */
    public static ObfuscatedLocation obfuscateLocation(QuinoaContext ctx,
                                                       Location loc) {
        // A new manager is created on each call, so the home place is loaded again every time.
        PersonalizedPlacesManager manager = new PersonalizedPlacesManager(ctx);
        Location center = manager.loadHomePlace().getLocation();
        LocationObfuscator obfuscator = new LocationObfuscator(center, 333);
        return obfuscator.attemptToObfuscate(loc);
    }

    /**
     * Generate a new ObfuscatedLocation for the given Context using a standard accuracy.
     * @param ctx a QuinoaContext with which to initialize the ObfuscatedLocation Objects
     * @param latitude the latitude to obfuscate
     * @param longitude the longitude to obfuscate
     * @return the generated ObfuscatedLocation for this location
     */
    public static ObfuscatedLocation obfuscateLocation(QuinoaContext ctx,
                                                       double latitude,
                                                       double longitude) {
        // The provider name is left empty; only the coordinates are used.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return obfuscateLocation(ctx, loc);
    }

    /**
     * Obfuscates a coordinate in a predetermined way based on a calendar timestamp.
     * @param cal the calendar timestamp to base the obfuscation on
     * @param coord the coordinate to obfuscate
     * @return the obfuscated coordinate
     */
    public static double obfuscateCoordinate(Calendar cal, double coord) {
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        //check if the app can freely collect and share in cleared hours
        if (currentHour >= LOC_CLEAR_START_HOUR && currentHour <= LOC_CLEAR_END_HOUR) {
            return coord;
        }

        //else, round to a discrete set of grid points to the LOCATION_COORD_DECIMALS decimal places
        return ((long) Math.round(coord * LOCATION_COORD_MULTIPLIER)) / LOCATION_COORD_MULTIPLIER;
    }

    /**
     * Hashes a wifi SSID
     */
    public static String obfuscateWifiSSID(String ssid) {
        // The same SSID always maps to the same decimal string, which may be negative. A null SSID
        // throws.
        return Integer.toString(ssid.hashCode());
    }
}
