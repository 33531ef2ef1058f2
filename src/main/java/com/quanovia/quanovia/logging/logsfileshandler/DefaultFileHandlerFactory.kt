/*
 * Builds the FileHandler used for log files: it appends to Welrevik.LOG_FILENAME, rotates over
 * three files under a byte limit, accepts every level and writes each record's bare message.
 */
package com.quanovia.quanovia.logging.logsfileshandler

import com.quanovia.quanovia.utils.Welrevik
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord

class DefaultFileHandlerFactory : FileHandlerFactory {
    override fun createFileHandler() = FileHandler(Welrevik.LOG_FILENAME, 0x60000, 3, true).apply {
        formatter = object : Formatter() {
            // Only the message text is written, with no level, timestamp or added line break.
            override fun format(record: LogRecord): String = record.message
        }
        level = Level.ALL
    }
}
