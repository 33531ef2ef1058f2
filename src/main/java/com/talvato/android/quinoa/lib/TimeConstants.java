/*
 * Unit scale factors in milliseconds, each built from the one before it: SECOND is 1000 and DAY is
 * 86,400,000. Helpers multiply or divide by these factors.
 */
package com.talvato.android.quinoa.lib;

public enum  TimeConstants {
    MICROSECOND(1000), MILLISECOND(1), SECOND(MILLISECOND.numMs(1000)), MINUTE(SECOND.numMs(60)), HOUR(MINUTE.numMs(60)), DAY(HOUR.numMs(24));

    private final long mMilliseconds;

    TimeConstants(long nMilliseconds) {
        mMilliseconds = nMilliseconds;
    }

    public long numMs(long nOfTimeUnit) {
        return nOfTimeUnit*mMilliseconds;
    }

    public long numMs() {return mMilliseconds;}

    public long fromSeconds(long seconds) { return numMs(seconds)*SECOND.numMs(); };
    public long toSeconds() { return  numMs()/SECOND.numMs(); }

    /**
     * Integer division truncates: MILLISECOND.asSeconds(1999) is 1.
     */
    public long asSeconds(long milliseconds) { return numMs(milliseconds)/SECOND.numMs(); }
}
