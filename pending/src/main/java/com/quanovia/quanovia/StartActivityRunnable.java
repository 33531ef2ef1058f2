/*
 * Launches a stored intent from an activity held only weakly, and finishes that activity
 * afterwards if asked. If the activity has already been collected by the time run() is called,
 * nothing happens.
 */
package com.quanovia.quanovia;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class StartActivityRunnable implements Runnable {
    /**
     * A weak reference, so a Runnable waiting to run does not keep the activity alive.
     */
    private final WeakReference<Activity> activity;
    private final boolean terminate;
    private final Intent intent;

    public StartActivityRunnable(Intent intent, Activity activity, boolean terminate) {
        this.activity = new WeakReference<>(activity);
        this.terminate = terminate;
        this.intent = intent;
    }

    @Override
    public void run() {
        Activity context = activity.get();
        if (context != null) {
            context.startActivity(intent);
            if (terminate) {
                // Finishing after the start removes this activity from the back stack, so the new
                // one replaces it.
                context.finish();
            }
        }
    }
}
