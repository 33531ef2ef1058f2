/*
 * Compresses text into gzip bytes, and exposes that and stack-trace formatting as static calls for
 * Java callers.
 */
package com.ixtaren.internal.util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

internal fun String.gzip(): ByteArray? {
    if (isEmpty()) return null
    return ByteArrayOutputStream().use { data ->
        try {
            // The use block closes the gzip stream, which writes its trailer, so the bytes are
            // read only after the block ends.
            GZIPOutputStream(data).use { gzip ->
                gzip.write(this.toByteArray(Charsets.UTF_8))
                gzip.flush()
            }
            data.toByteArray()
        } catch (e: IOException) {
            null
        }
    }
}

object StringUtils {
    @JvmStatic
    fun gzip(text: String): ByteArray? = text.gzip()

    @JvmStatic
    fun stackTraceToString(t: Throwable): String = t.stackTraceToString()
}
