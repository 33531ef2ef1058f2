package com.quanovia.quanovia.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * This class is going to launch another activity from a weakly held current activity,
 * optionally finishing the current one afterwards
 */
public class StartActivityRunnable implements Runnable {
    private final WeakReference<Activity> activity;
    private final boolean terminate;
    private final Intent intent;

    /**
     * Constructor
     *
     * @param intent    is the elements needed to launch the activity
     * @param activity  is the current activity that needs to launch another one
     * @param terminate determine if the current activity needs to be finished or
     *                  needs to keep alive.
     */
    public StartActivityRunnable(Intent intent, Activity activity, boolean terminate) {
        // Holding the activity weakly lets it be collected while this runnable waits, for example
        // in a Handler queue.
        this.activity = new WeakReference<>(activity);
        this.terminate = terminate;
        this.intent = intent;
    }

    @Override
    public void run() {
        Activity act = activity.get();
        // If the activity is already gone, nothing launches and nothing is finished.
        if (act != null) {
            act.startActivity(intent);
            if (terminate) {
                // Called after startActivity, so the new activity is launched before the current
                // one finishes.
                act.finish();
            }
        }
    }
}
