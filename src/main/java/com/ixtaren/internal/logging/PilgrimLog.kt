/*
 * Sends SDK log messages to logcat and, if enabled, to a debug-log database table, filtered by the
 * configured minimum level. Both public note methods pass through writeLog. It checks the level,
 * writes to logcat, adds a stack trace when an exception is given, and stores the text only if it
 * reached logcat and debug logging is on. Log entries are built from the current settings.
 */
package com.ixtaren.internal.logging

import android.content.Context
import android.util.Log

import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.util.StringUtils
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry

class PilgrimLog(private val services: PilgrimServiceContainer.HasSdkConfiguration, device: PilgrimServiceContainer.HasDeviceServices) : PilgrimLogger {

    override fun createLogEntry(context: Context?): PilgrimLogEntry {
        return PilgrimLogItem(services.settings())
    }

    override fun addPublicLogNote(level: LogLevel, msg: String?) {
        writeLog(level, msg, null)
    }

    override fun addPublicLogNote(level: LogLevel, msg: String?, e: Throwable?) {
        writeLog(level, msg, e)
    }

    override fun addInternalLogNote(level: LogLevel, msg: String?) {
    }

    override fun addInternalLogNote(level: LogLevel, msg: String?, e: Throwable?) {
    }

    override fun addLogItem(entry: PilgrimLogEntry?) {}

    private fun writeLog(level: LogLevel, message: String?, e: Throwable?) {
        var message = message ?: ""
        var loggedInLogcat = false
        // The ordinals act as a threshold. A message passes when its level is at or after the
        // configured level in LogLevel's declaration order, so a later configured level filters
        // out the earlier ones.
        if (services.sdkOptions().logLevel.ordinal <= level.ordinal) {
            loggedInLogcat = true
            when (level) {
                LogLevel.ERROR -> if (e != null) {
                    Log.e(TAG, message, e)
                } else {
                    Log.e(TAG, message)
                }
                LogLevel.WARN -> Log.w(TAG, message)
                LogLevel.INFO -> Log.i(TAG, message)
                LogLevel.DEBUG -> Log.d(TAG, message)
                LogLevel.ALL -> Log.v(TAG, message)
            }
        }
        // The stack trace is added after the logcat call, so only the database copy has it in the
        // text. For ERROR, logcat gets the throwable as a separate argument.
        if (e != null) {
            message += " \n Exception: " + StringUtils.stackTraceToString(e)
        } else if (message == null) {
            message = ""
        }

        if (loggedInLogcat && services.sdkOptions().isDebugLoggingEnabled) {
            services.databaseProvider().getTable(DebugLogTable::class.java).insertNote(level, message)
        }
    }

    companion object {
        private const val TAG = "PilgrimSdk"
    }
}
