package com.talvato.android.quinoa.lib.components.gpsStatus;

/**
 * What GpsStatusEventItem reads of one satellite.
 */
public class GpsSatelliteWrapper {

    private final boolean mUsedInFix;
    private final float mSnr;

    public GpsSatelliteWrapper(boolean usedInFix, float snr) {
        mUsedInFix = usedInFix;
        mSnr = snr;
    }

    public boolean usedInFix() {
        return mUsedInFix;
    }

    public float getSnr() {
        return mSnr;
    }
}
