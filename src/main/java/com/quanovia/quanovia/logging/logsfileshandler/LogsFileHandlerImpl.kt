/*
 * Writes log messages to rotating files through a named java.util.logging Logger, and on request
 * packs the finished files into gzip archives for upload. One lock keeps logging and archiving
 * from running at the same time. getGZippedFiles detaches and closes the current handler so the
 * files on disk are complete. It then gzips each non-empty plain log, deletes each source that
 * compressed, and finally installs a fresh handler from the factory.
 */
package com.quanovia.quanovia.logging.logsfileshandler

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanovia.quanovia.utils.Welrevik
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Logger
import java.util.zip.GZIPOutputStream

class LogsFileHandlerImpl :
    LogsFileHandler {
    /**
     * Logger.getLogger returns one shared logger per name, so every instance of this class adds
     * its handler to the same logger.
     */
    private val LOGGER_NAME = "Welrevik-File-Logger"
    /**
     * Milliseconds are part of the suffix so that archives made within the same second get
     * different names.
     */
    private val uploadLogsFilesDateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss(SSS)", Locale.getDefault())

    /**
     * Guards the logger and the swap of fileHandler, so no message is logged while the handler is
     * being replaced.
     */
    private val lock = Any()

    private var fileHandlerFactory: FileHandlerFactory = DefaultFileHandlerFactory()
    /**
     * Created during construction, so the log file is open as soon as the object exists.
     */
    private var fileHandler: FileHandler = fileHandlerFactory.createFileHandler()
    private val logger: Logger

    init {
        logger = Logger.getLogger(LOGGER_NAME)
        logger.addHandler(fileHandler)
    }

    override fun logRecordMessage(recordMessage: String) {
        synchronized(lock) {
            logger.info(recordMessage)
        }
    }

    /**
     * Lists every non-empty "welrevik*.log.gz" file, including ones just returned by
     * getGZippedFiles.
     */
    override fun getFailedToUploadFiles() =
        Welrevik.LOG_DIRECTORY.listFiles().filter { it.name.startsWith("welrevik") && it.length() > 0 && it.name.endsWith(".log.gz") }

    override fun getGZippedFiles(): List<File> {
        val result = mutableListOf<File>()

        synchronized(lock) {
            try {
                // The handler is detached before it is closed, so records sent to the shared
                // logger never reach a closed handler.
                logger.removeHandler(fileHandler)
                fileHandler.flush()
                fileHandler.close()

                // The date suffix keeps each archive name distinct across calls; the index keeps
                // files in one pass distinct when they share a timestamp.
                getLogsFiles().forEachIndexed { index, logFile ->
                    File(logFile.absolutePath.replace(logFile.name, "welrevik") + "_" + uploadLogsFilesDateFormat.format(Date()) + "_" + index + ".log.gz")
                        .also {
                            // Each archive goes in its source's directory. For example,
                            // welrevik_log.1 at index 0 becomes welrevik_<timestamp>_0.log.gz,
                            // which getLogsFiles then skips and getFailedToUploadFiles lists.
                            try {
                                gzipFile(logFile, it)
                                result += it
                                // The source is deleted only after gzipFile succeeds, so a failed
                                // compression keeps that log for a later pass.
                                logFile.delete()
                            } catch (e: IOException) {
                                // The failure is only logged. gzipFile has already removed the
                                // partial archive, the source file stays, and the loop goes on to
                                // the next file.
                                Timber.i("Unable to compress %s", logFile.absolutePath)
                            }
                        }
                }
            } finally {
                // This runs even when an exception escapes, so logging starts again with a new
                // handler while the exception still propagates.
                fileHandler = fileHandlerFactory.createFileHandler()
                logger.addHandler(fileHandler)
            }
        }

        // Holds only the archives that were written in full; the list is empty when no file
        // qualified.
        return result
    }

    /**
     * Empty files are skipped, so a zero-length log is never archived or deleted.
     */
    private fun getLogsFiles() =
        Welrevik.LOG_DIRECTORY.listFiles().filter { it.name.startsWith("welrevik_log") && it.length() > 0 && !it.name.endsWith(".log.gz") }

    /**
     * Copies the file in 2 KB chunks. On an IOException it reports the error, deletes the partial
     * archive and rethrows, so the caller keeps the source.
     */
    private fun gzipFile(inFile: File, outZip: File) {
        val buffer = ByteArray(2 * 1024)
        try {
            if (outZip.exists() && !outZip.delete()) Timber.i("Unable to delete %s", outZip.absolutePath)
            val out = GZIPOutputStream(FileOutputStream(outZip))
            val `in` = FileInputStream(inFile)
            var length = `in`.read(buffer)
            while (length > 0) {
                out.write(buffer, 0, length)
                length = `in`.read(buffer)
            }

            `in`.close()
            // finish() writes the gzip trailer; without it the archive would be truncated.
            out.finish()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            outZip.delete()
            throw e
        }
    }
}
