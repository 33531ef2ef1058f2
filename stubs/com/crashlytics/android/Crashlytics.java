/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android, never served by a registry): it
 * records the logged lines and exceptions in memory and in the device log; nothing is uploaded.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private static final List<String> logged = Collections.synchronizedList(new ArrayList<>());
    private static final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());

    public static void log(int priority, String tag, String msg) {
        logged.add(tag + " " + msg);
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        recorded.add(throwable);
        Log.w(TAG, "non-fatal: " + throwable);
    }
}
