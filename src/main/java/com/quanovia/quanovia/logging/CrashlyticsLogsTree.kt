/*
 * Timber tree sending only warn, error and assert logs to Crashlytics as "tag: message" lines and
 * recording any attached throwable as an exception. Lower priorities are dropped.
 */
package com.quanovia.quanovia.logging

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

class CrashlyticsLogsTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.WARN || priority == Log.ERROR || priority == Log.ASSERT) {
            FirebaseCrashlytics.getInstance().log(String.format("%s: %s", tag, message))
            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
    }
}
