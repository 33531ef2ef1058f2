package com.talvato.android.quinoa.lib.helpers;

import android.os.Bundle;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;

/**
 * Utility class used to help simplify specification and creation of
 * {@link OneoffTask}s and {@link PeriodicTask}s.
 */
public class GcmNetworkManagerHelper {

  /**
   * The default one-off window runs from 0 to 5 seconds.
   */
  public static final int MIN_FIRST_FIRE_SECS = 5;
  public static final int MIN_WINDOW_START_SECS = 0;

  public static final String ONEOFF_TASK_SUFFIX = ".oneoff";

  private static final int REQUIRED_NETWORK = 0;
  private static final boolean REQUIRES_CHARGING = false;
  /**
   * Tasks are not persisted, so they do not survive a device reboot.
   */
  private static final boolean PERSISTED = false;

  /**
   * Returns an instance of {@link OneoffTask}.
   */
  public static OneoffTask buildOneoffTask(Class service, String tag) {
    return buildOneoffTask(service, tag, null);
  }

  /**
   * Returns an instance of {@link OneoffTask} with a given extras bundle
   * and tag.
   */
  public static OneoffTask buildOneoffTask(Class service,
                                           String tag, Bundle bundle) {
    // Uses the default 0 to 5 second window and does not replace an existing task with the same
    // tag.
    return buildOneoffTask(service, tag, bundle, MIN_WINDOW_START_SECS, MIN_FIRST_FIRE_SECS, false);
  }

  /**
   * Returns an instance of {@link OneoffTask} with the specified execution
   * window.
   */
  public static OneoffTask buildOneoffTask(Class service,
                                           String tag, long windowStartSecs,
                                           long windowEndSecs, boolean updateCurrent) {
    return buildOneoffTask(service, tag, null, windowStartSecs, windowEndSecs, updateCurrent);
  }


  /**
   * Returns an instance of {@link OneoffTask} with a given extras bundle,
   * tag, and window start and end values.
   */
  public static OneoffTask buildOneoffTask(Class service,
                                           String tag, Bundle bundle,
                                           long windowStartSecs, long windowEndSecs,
                                           boolean updateCurrent) {
    // If the given execution window upper bound is at most MIN_FIRST_FIRE_SECS,
    // use the default window execution.
    long windowStart = windowStartSecs;
    long windowEnd = windowEndSecs;
    // Any end of 5 or less replaces both bounds, including a given start. For example, (10, 4)
    // becomes (0, 5), while (3, 60) is kept.
    if (windowEndSecs <= MIN_FIRST_FIRE_SECS) {
      windowStart = MIN_WINDOW_START_SECS;
      windowEnd = MIN_FIRST_FIRE_SECS;
    }

    return new OneoffTask.Builder()
        .setService(service)
        .setTag(tag + ONEOFF_TASK_SUFFIX)
        .setPersisted(PERSISTED)
        .setRequiresCharging(REQUIRES_CHARGING)
        .setRequiredNetwork(REQUIRED_NETWORK)
        .setExecutionWindow(windowStart, windowEnd)
        .setUpdateCurrent(updateCurrent)
        .setExtras(bundle)
        .build();
  }


  /**
   * Returns an instance of {@link PeriodicTask}.
   */
  public static PeriodicTask buildPeriodicTask(Class service,
                                               String tag, long periodSecs) {
    return buildPeriodicTask(service, tag, periodSecs, false);
  }


  /**
   * Returns an instance of {@link PeriodicTask}.
   */
  public static PeriodicTask buildPeriodicTask(Class service,
                                               String tag, long periodSecs,
                                               boolean updateCurrent) {
    // Periodic tags are used unchanged, and periodSecs is passed through without checks.
    return new PeriodicTask.Builder()
        .setService(service)
        .setTag(tag)
        .setPersisted(PERSISTED)
        .setRequiresCharging(REQUIRES_CHARGING)
        .setRequiredNetwork(REQUIRED_NETWORK)
        .setPeriod(periodSecs)
        .setUpdateCurrent(updateCurrent)
        .build();
  }
}
