/*
 * Timber tree that writes each log call to a file through LogsFileHandler without blocking the
 * caller. log queues a task on one named executor thread. That task builds a line with timestamp,
 * priority prefix, tag and message, plus any stack trace, and passes it to logRecordMessage.
 * Because a single thread formats and writes, records reach the handler in the order they were
 * logged.
 */
package com.quanovia.quanovia.logging

import android.util.Log

import com.quanovia.quanovia.logging.logsfileshandler.LogsFileHandler

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors

import timber.log.Timber

class LogToFileTree(
    private val logsFileHandler: LogsFileHandler
) : Timber.DebugTree() {

    companion object {
        private const val LOG_TO_FILE_THREAD_NAME = "Log-to-file-thread"
        /**
         * SimpleDateFormat keeps internal state, and here it is used only from the executor
         * thread.
         */
        private val LOGS_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
    }

    private val executor = Executors.newSingleThreadExecutor { Thread(it, LOG_TO_FILE_THREAD_NAME) }
    private val prioPrefixes = HashMap<Int, String>().apply {
        put(Log.VERBOSE, "V/")
        put(Log.DEBUG, "D/")
        put(Log.INFO, "I/")
        put(Log.WARN, "W/")
        put(Log.ERROR, "E/")
        put(Log.ASSERT, "WTF/")
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?
    ) {
        executor.execute {
            // The timestamp is taken when the task runs on the executor, which can be later than
            // the log call.
            val recordMessage = getRecordMessage(priority, tag, message, throwable)
            logsFileHandler.logRecordMessage(recordMessage)
        }
    }

    private fun getRecordMessage(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?
    ): String {
        // For WARN, tag "Auth" and message "x", the record is the timestamp followed by " W/Auth:
        // x" and a newline.
        var msg = getCurrentFormattedDate()
        msg += " ${getPriorityPrefix(priority)}"
        msg += "$tag: $message\n"
        if (throwable != null) {
            msg += getStackTraceString(throwable) + "\n"
        }
        return msg
    }

    private fun getCurrentFormattedDate(): String = LOGS_DATE_FORMAT.format(Date())

    private fun getStackTraceString(t: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    /**
     * A priority missing from the map gets the bare prefix "/".
     */
    private fun getPriorityPrefix(priority: Int) = prioPrefixes[priority] ?: "/"
}
