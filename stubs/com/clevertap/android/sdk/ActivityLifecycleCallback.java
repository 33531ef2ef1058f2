/*
 * Stand-in for the CleverTap SDK (not served by any registry): its lifecycle hook has nothing to
 * track here.
 */
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static synchronized void register(Application application) {
    }
}
