/*
 * Turns a raw multipart request body into a readable text dump. parse hands the bytes and content
 * type to FileUpload; if that throws, it records the exception to Crashlytics and returns null.
 * Otherwise each part yields a block of separator, headers, field name and either its text value
 * or its file name and size, and a closing separator ends the dump.
 */
package com.quanovia.quanovia.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import delight.fileupload.FileUpload
import org.apache.commons.fileupload.FileItem

internal object MultipartBodyRequestParser {
    @JvmStatic
    fun parse(byteArray: ByteArray,
              contentType: String
    ): String? {
        val parsed = StringBuilder()
        val files: List<FileItem>?
        try {
            files = FileUpload.parse(byteArray, contentType)
        } catch(e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
        for (file in files!!) {
            val header = StringBuilder()
            val headerNames = file.headers.headerNames
            while (headerNames.hasNext()) {
                val headerName = headerNames.next()
                // One 'name: value' line per header, in the iterator's order.
                header.append(headerName + ": " + file.headers.getHeader(headerName) + "\n")
            }
            parsed
                .append("+-----------------------------------------------------------+\n")
                .append(header)
                .append("\n")
                .append("field: " + file.fieldName + "\n")
                .append("\n")
            when (file.isFormField) {
                true -> {
                    parsed.append(file.string).append("\n")
                }

                false -> {
                    parsed.append("< file name='" + file.getName() + "' size='" + file.size + "'>")
                        .append("\n")
                }
            }
        }
        // With zero parts the result is just this one separator line.
        return parsed
            .append("+-----------------------------------------------------------+\n")
            .toString()
    }
}
