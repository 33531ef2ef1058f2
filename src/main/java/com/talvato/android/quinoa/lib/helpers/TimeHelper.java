package com.talvato.android.quinoa.lib.helpers;

import java.util.TimeZone;

/**
 * The current time and the device's offset from GMT, as written with every event.
 */
public class TimeHelper {

    public long getCurrentTimeInMills() {
        return System.currentTimeMillis();
    }

    /**
     * Includes daylight saving time when it is in effect now.
     */
    public long getGMTOffsetInSeconds() {
        return TimeZone.getDefault().getOffset(getCurrentTimeInMills()) / 1000L;
    }
}
