package com.quanovia.quanovia.helpers

import android.app.Activity
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.quanovia.quanovia.App

/**
 * This is a process-wide singleton that reports which activity was resumed last, with the report
 * debounced on the main thread.
 */
class ActivityLifecycleCallbacks private constructor() : EmptyActivityLifecycleCallbacks(), LifecycleObserver {
    companion object {
        @Volatile
        private var mInstance: ActivityLifecycleCallbacks? = null
        val instance: ActivityLifecycleCallbacks
            get() {
                // Double-checked locking: @Volatile plus the second check inside synchronized
                // ensure only one instance registers the observers.
                if (mInstance == null) {
                    synchronized(this) {
                        if (mInstance == null) {
                            mInstance =
                                ActivityLifecycleCallbacks()
                        }
                    }
                }
                return mInstance!!
            }
    }

    private val callbacks = mutableListOf<Callback>()
    private val mHandler = Handler(Looper.getMainLooper())

    /*
    It keeps the reference to the last resumed activity and has some callback to inform user
    some activity has been resumed
     */
    var lastStartedActivity: Activity? = null
        private set

    /**
     * Constructing the instance registers it with the App, so the first access to instance must
     * happen after App.getInstance() is available.
     */
    init {
        /**
         * Register (or observe) the ProcessLifecycleOwner
         */
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        /**
         * Register us as an observer of other Activity's lifecycles inside our
         * application.
         */
        App.getInstance().registerActivityLifecycleCallbacks(this)
    }

    /**
     * Callbacks are never removed, so each one stays referenced for as long as the process lives.
     */
    fun addCallback(callback : Callback) {
        callbacks.add(callback)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        lastStartedActivity = activity
        // Resumes less than 700 ms apart collapse into one notification for the latest activity.
        mHandler.removeCallbacks(activityStarted)
        mHandler.postDelayed(activityStarted, 700)
    }

    /**
     * Runs on the main looper, so callbacks see lastStartedActivity as set by the most recent
     * resume.
     */
    private val activityStarted = Runnable {
        if (lastStartedActivity != null) {
            for (callback in callbacks) {
                callback.onNewActivityResumed(lastStartedActivity!!)
            }
        }
    }

    /**
     * The process lifecycle stopped: no activity of the app is visible any more.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStopped() {
        for (callback in callbacks) {
            callback.onAppGoesToBackground()
        }
    }

    interface Callback {
        fun onAppGoesToBackground()
        fun onNewActivityResumed(activity : Activity)
    }
}
