package com.quanovia.quanovia.logging.logsfileshandler

import java.io.File

/**
 * Contract for appending log messages and producing compressed log files for upload.
 */
interface LogsFileHandler {
    /**
     * Writes log record message to the log file
     * @param recordMessage - message for logging
     */
    fun logRecordMessage(recordMessage: String)

    /**
     * Returns list of GZipped log files which were failed to upload for some reason
     * @return list of failed for upload GZipped log files
     */
    fun getFailedToUploadFiles(): List<File>

    /**
     * Returns list of GZipped log files which are ready to upload
     * @return list of GZipped log files
     */
    fun getGZippedFiles(): List<File>
}
