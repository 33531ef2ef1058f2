package com.talvato.android.quinoa.lib;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

/**
 * Class that lets us retrieve the last time a scheduled service ran, given its tag
 * and to help schedule the next execution
 */
public class ScheduledServiceManager {

    @VisibleForTesting
    static final String SCHEDULED_SERVICE_MANAGER_STORE = "ScheduledServiceManager";
    @VisibleForTesting
    static final String LAST_EXECUTION_TIME_PREFIX = "last_execution_time_";

    /**
     * This is a multi-process store, so times saved in one process are visible to the others.
     */
    private SharedPreferences mReader;

    public ScheduledServiceManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getMultiProcessSharedPreferences(SCHEDULED_SERVICE_MANAGER_STORE);
    }

    /**
     * Saves the currentTime() for the provided tag. It is meant to be called whenever a scheduled
     * service is executed
     *
     * @return true is execution time was saved, false otherwise
     */
    public boolean saveLastExecutionTime(String tag) {
        // The key is the prefix plus the tag. commit writes synchronously and its result is
        // returned.
        return mReader.edit().putLong(LAST_EXECUTION_TIME_PREFIX + tag, System.currentTimeMillis()).commit();
    }

    /**
     * Retrieves the last time the provided tag was executed. A time of 0 indicates that
     * {@link #saveLastExecutionTime(String)} was never called for the provided tag
     *
     * @return time of last execution in milliseconds for the provided tag, 0 if no time was saved
     * for the provided tag
     */
    public long getLastExecutionTime(String tag) {
        return mReader.getLong(LAST_EXECUTION_TIME_PREFIX + tag, 0);
    }

    @VisibleForTesting
    public boolean clearAllInfo() {
        return mReader.edit().clear().commit();
    }

    /**
     * Calculates the time in seconds that should be used for executing the next scheduled service.
     * It will check how recently the scheduled service was run by loading info from the provide tag
     * and based on that, it will figure out the time interval of next execution.
     *
     * @return the time interval of next execution in seconds, compatible with the GcmNetworkManager
     * APIs without further conversions. The returned value is 5 if the scheduled service was never
     * executed or less than 5 seconds remain until its next period is due, -1 otherwise.
     */
    public long computeFirstFireInSeconds(String tag, long periodInSeconds) {
        long lastExecutionTime = getLastExecutionTime(tag);
        // A stored 0 means the tag was never saved, and it is treated as due.
        if (lastExecutionTime != 0) {
            long schedulingTimeInMs = TimeConstants.MILLISECOND.fromSeconds(periodInSeconds);
            // Remaining time is last run + period - now, and it is negative when overdue. With a
            // period of 3600 s and a last run 3598 s ago this gives 2000 ms, so 5 is returned. A
            // last run 100 s ago gives 3,500,000 ms and -1.
            long durationInMs = lastExecutionTime + schedulingTimeInMs
                    - System.currentTimeMillis();

            // asSeconds truncates, so 4999 ms counts as 4 s and still returns 5.
            if (TimeConstants.MILLISECOND.asSeconds(durationInMs) < 5) {
                return 5;
            }
            return -1;
        }

        return 5;
    }

    /**
     * Calculates the time in milliseconds that should be used for executing the next scheduled service.
     * It will check how recently the scheduled service was run by loading info from the provide tag
     * and based on that, it will figure out the time interval of next execution.
     *
     * @return the time of next execution in milliseconds, compatible with the Android Alarm
     * APIs without further conversions. Uses {@link #computeFirstFireInSeconds(String, long)}
     */

    public long computeFirstFireTimeInMillis(String tag, long timeIntervalInMillis) {
        // The interval is truncated to whole seconds, so 90,500 ms becomes 90 s.
        long timeIntervalInSeconds = TimeConstants.MILLISECOND.asSeconds(timeIntervalInMillis);
        long firstFireInSeconds = computeFirstFireInSeconds(tag, timeIntervalInSeconds);
        // A result of -1 means the task is not due soon, so the full interval is used; otherwise
        // it fires 5 s from now. With an interval of 3,600,000 ms, -1 gives now + 3,600,000 and 5
        // gives now + 5000.
        if (firstFireInSeconds >= 0) {
            timeIntervalInSeconds = firstFireInSeconds;
        }

        long firstFireMs = TimeConstants.MILLISECOND.fromSeconds(timeIntervalInSeconds);
        return System.currentTimeMillis() + firstFireMs;
    }
}
