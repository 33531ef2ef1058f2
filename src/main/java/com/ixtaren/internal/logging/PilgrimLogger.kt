/*
 * Defines the logging contract: creating log entries, recording filled entries, and adding public
 * or internal notes at a level, each with an optional throwable.
 */
package com.ixtaren.internal.logging

import android.content.Context

import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry

interface PilgrimLogger {
    fun createLogEntry(context: Context?): PilgrimLogEntry

    fun addLogItem(entry: PilgrimLogEntry?)

    fun addPublicLogNote(level: LogLevel, msg: String?)
    fun addPublicLogNote(level: LogLevel, msg: String?, e: Throwable?)

    fun addInternalLogNote(level: LogLevel, msg: String?)
    fun addInternalLogNote(level: LogLevel, msg: String?, e: Throwable?)
}
