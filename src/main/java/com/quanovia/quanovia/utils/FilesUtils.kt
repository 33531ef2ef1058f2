/*
 * Deletes a file when it exists, logging the path and recording a LogFileSystemFailure instead of
 * throwing when deletion fails.
 */
package com.quanovia.quanovia.utils

import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogFileSystemFailure
import java.io.File

object FilesUtils {

    /**
     * Deletes a file, if it exists.
     *
     * @param file the file
     */
    @JvmStatic
    fun deleteFileIfExist(file: File) {
        if (file.exists()) {
            Log.d("welrevik-filesystem             ", "Deleting file: " + file.absolutePath)
            // File.delete reports failure by returning false, not by throwing.
            if (!file.delete()) {
                Log.record(LogFileSystemFailure("Unable to delete file " + file.absolutePath))
            }
        }
    }
}
