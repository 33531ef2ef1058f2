/*
 * Stand-in for Kermit's Crashlytics writer (not served by any registry): it hands the log lines
 * at or above the given severity to Crashlytics, and records the throwables at or above the crash
 * severity.
 */
package co.touchlab.kermit.crashlytics

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Severity
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogWriter(
    private val minSeverity: Severity = Severity.Info,
    private val minCrashSeverity: Severity? = Severity.Warn,
) : LogWriter() {
    override fun isLoggable(tag: String, severity: Severity): Boolean = severity >= minSeverity

    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        FirebaseCrashlytics.getInstance().log("${severity.name}: ($tag) $message")
        if (throwable != null && minCrashSeverity != null && severity >= minCrashSeverity) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }
}
