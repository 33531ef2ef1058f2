/*
 * Sends tagged log lines through a replaceable Kermit logger whose only writer is Crashlytics, and
 * records exceptions straight to Crashlytics; every level method reads the logger field per call,
 * so reassigning it redirects later calls.
 */
package com.quanovia.quanovia.logging

import co.touchlab.kermit.Severity
import co.touchlab.kermit.crashlytics.CrashlyticsLogWriter
import co.touchlab.kermit.loggerConfigInit
import com.google.firebase.crashlytics.FirebaseCrashlytics
import co.touchlab.kermit.Logger as KermitLogger

object Log : Logger {
    /**
     * Its writer gets Debug as both severity thresholds, so v messages fall below them.
     */
    var logger: KermitLogger = createLogger()
    //External interface
    override fun a(tag: String, message: String) = logger.a(tag = tag) { message }
    override fun e(tag: String, message: String) = logger.e(tag = tag) { message }
    override fun w(tag: String, message: String) = logger.w(tag = tag) { message }
    override fun i(tag: String, message: String) = logger.i(tag = tag) { message }
    override fun d(tag: String, message: String) = logger.d(tag = tag) { message }
    override fun v(tag: String, message: String) = logger.v(tag = tag) { message }
    /**
     * Goes to Crashlytics directly, so replacing logger does not change where exceptions land.
     */
    override fun record(exception: Exception) = FirebaseCrashlytics.getInstance().recordException(exception)

    //internal methods
    private fun createLogger(): KermitLogger =
        KermitLogger(loggerConfigInit(CrashlyticsLogWriter(Severity.Debug, Severity.Debug)))
}
