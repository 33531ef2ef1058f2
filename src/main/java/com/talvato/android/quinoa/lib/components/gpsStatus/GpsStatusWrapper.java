package com.talvato.android.quinoa.lib.components.gpsStatus;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy of a GpsStatus, taken at once because the platform may reuse the object.
 */
@SuppressWarnings("deprecation")
public class GpsStatusWrapper {

    private final int mTimeToFirstFix;
    private final List<GpsSatelliteWrapper> mSatellites = new ArrayList<>();

    /**
     * A null status (no GPS) gives no satellites and a time to first fix of 0.
     */
    public GpsStatusWrapper(GpsStatus gpsStatus) {
        if (gpsStatus == null) {
            mTimeToFirstFix = 0;
            return;
        }
        mTimeToFirstFix = gpsStatus.getTimeToFirstFix();
        for (GpsSatellite satellite : gpsStatus.getSatellites()) {
            mSatellites.add(new GpsSatelliteWrapper(satellite.usedInFix(), satellite.getSnr()));
        }
    }

    public int getTimeToFirstFix() {
        return mTimeToFirstFix;
    }

    public List<GpsSatelliteWrapper> getSatellites() {
        return mSatellites;
    }
}
