/*
 * Parses server timestamps, formats birth dates and reads simple ISO 8601 periods made of one
 * number and one unit. Server dates go through one shared UTC formatter, and any failure gives
 * null instead of an exception.
 */
package com.quanovia.quanovia.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date and time helper functions.
 */
object DateTimeUtils {
    /** it's format is the default format used to communicate with the server  */
    private var serverDateFormat = SimpleDateFormat(
        SERVER_DATE_FORMAT, Locale.ENGLISH
    )

    /**
     * The server format ends in a literal Z, so the zone must be UTC for the parsed instants to be
     * correct.
     */
    init {
        serverDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun parseServerDate(serverDate: String?): Date? {
        var date: Date?

        try {
            // A malformed or unparseable string is caught and becomes null.
            date = serverDateFormat.parse(NullSafeUtils.safe(serverDate))
        } catch (e: Exception) {
            date = null
        }

        return date
    }

    @JvmStatic
    fun formatBirthDate(birthDate: Calendar?): String? {
        if (birthDate == null) {
            return null
        }

        // For example, a Calendar set to March 5 2001 gives 2001-03-05.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        return simpleDateFormat.format(birthDate.time)
    }

    /**
     * Returns null unless the text holds P, then digits, then one of D, W, M or Y. For example,
     * P3W gives Week(3), and a count too large for Int gives null.
     */
    fun iso8601PeriodConvert(text: String): Iso8601Duration? {
        val m = iso8601DurationPattern.matcher(text)

        if (!m.find()) {
            return null
        }

        // duration value
        val duration: Int

        val number: String? = m.group(2)

        if (number == null) {
            return null
        }

        try {
            duration = number.toInt()
        } catch (e: Exception) {
            return null
        }

        // duration unit
        val unit: String? = m.group(3)

        if (unit == null) {
            return null
        }

        when (unit) {
            "D" -> return Day(duration)
            "M" -> return Month(duration)
            "W" -> return Week(duration)
            "Y" -> return Year(duration)
            else -> return null
        }
    }
}
