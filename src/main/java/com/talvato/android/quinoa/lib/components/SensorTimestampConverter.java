package com.talvato.android.quinoa.lib.components;

import android.os.SystemClock;

public class SensorTimestampConverter {

    private final static long YEAR_2015_START = 1420099200000L;
    static final long NANOS_IN_ONE_MS = 1000000L;
    /**
     * Computed once at class load, so later wall-clock changes are not reflected.
     */
    static final long BOOT_TIME_MS = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    public SensorTimestampConverter() {
    }

    /**
     * Converts a sensor event timestamp to epoch milliseconds. Some devices report time since boot
     * instead of epoch time; such values are shifted by the boot time.
     *
     * @param nanosEventTimestamp sensor event timestamp in nanoseconds
     * @return the timestamp in epoch milliseconds
     */
    public long convertNanosTimestampToMillis(long nanosEventTimestamp) {

        // Integer division drops sub-millisecond parts, e.g. 5,000,999,999 ns gives 5,000 ms.
        long utcMilliseconds = nanosEventTimestamp / NANOS_IN_ONE_MS;

        // A value before 2015 is taken to be time since boot rather than epoch time
        if (utcMilliseconds < YEAR_2015_START) {
            // E.g. 3,600,000,000,000 ns gives 3,600,000 ms, one hour after boot, so the result is
            // boot time plus one hour.
            utcMilliseconds = BOOT_TIME_MS + utcMilliseconds;
        }

        return utcMilliseconds;
    }

}
