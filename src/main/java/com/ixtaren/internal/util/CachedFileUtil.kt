package com.ixtaren.internal.util

import android.content.Context
import com.ixtaren.internal.api.Fson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException

/**
 * Objects kept as JSON files in the SDK's folder of the app's files. Each file carries the version
 * it was written with; a file of another version is not read.
 */
object CachedFileUtil {
    private const val DIRECTORY = "pilgrim"

    private fun file(context: Context, name: String) =
        File(File(context.filesDir, DIRECTORY).apply { mkdirs() }, name)

    /**
     * Null when the file is missing, of another version, or not readable as that type; with
     * [deleteIfUnreadable] such a file is removed.
     */
    @JvmStatic
    fun <T> load(context: Context, name: String, version: Int, type: TypeToken<T>, deleteIfUnreadable: Boolean): T? {
        val file = file(context, name)
        if (!file.exists()) return null
        val value = try {
            val text = file.readText()
            val newline = text.indexOf('\n')
            if (newline < 0 || text.substring(0, newline).toIntOrNull() != version) null
            else Fson.fromJson(text.substring(newline + 1), type)
        } catch (e: IOException) {
            null
        }
        if (value == null && deleteIfUnreadable) file.delete()
        return value
    }

    /** Writes the version line and the JSON; false when the file cannot be written. */
    @JvmStatic
    fun <T> save(context: Context, name: String, version: Int, value: T, type: TypeToken<T>): Boolean =
        try {
            file(context, name).writeText(version.toString() + "\n" + Fson.toJson(value, type))
            true
        } catch (e: IOException) {
            false
        }
}
