package com.talvato.android.quinoa.lib.helpers;

import android.support.annotation.VisibleForTesting;

/**
 * Helper class to keep track of an interval of time, has a hasPassed method that will
 * return true if the interval has passed or not.
 */
public class TimeIntervalHelper {

    /**
     * Starts at 0, so the first hasPassed call returns true for any interval shorter than the
     * current epoch time.
     */
    private long mLastTime;
    private long mIntervalInMillis;

    public TimeIntervalHelper(long intervalInMillis) {
        mIntervalInMillis = intervalInMillis;
    }

    /**
     * Checks whether this interval has passed since it was last checked.
     * If the interval has passed since the creation or last call to hasPassed, will return true.
     *
     * @return true if the interval has passed, else false if it has not yet passed
     */
    public boolean hasPassed() {
        long newTime = getCurrentTime();
        // Only a true result moves the baseline. With an interval of 1000 and a last time of 5000,
        // a call at 5999 gives false and one at 6000 gives true, setting the last time to 6000.
        // This uses wall-clock time, so clock changes shift it.
        if (newTime - mLastTime >= mIntervalInMillis) {
            mLastTime = newTime;
            return true;
        }
        return false;
    }

    @VisibleForTesting
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public long getIntervalInMillis() {
        return mIntervalInMillis;
    }

    @VisibleForTesting
    void setLastTime(long time) {
        mLastTime = time;
    }

    @VisibleForTesting
    long getLastTime() {
        return mLastTime;
    }

    @Override
    public String toString() {
        return "TimeIntervalHelper{" +
                "mLastTime=" + mLastTime +
                ", mIntervalInMillis=" + mIntervalInMillis +
                '}';
    }
}
