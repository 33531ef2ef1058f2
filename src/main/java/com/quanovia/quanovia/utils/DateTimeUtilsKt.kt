/*
 * Shared helpers: the period pattern, the server date format string and a countdown from now to an
 * epoch-millisecond timestamp.
 */
@file:JvmName("DateTimeUtilsKt")

package com.quanovia.quanovia.utils

import java.time.Duration
import java.time.Instant
import java.util.regex.Pattern

val iso8601DurationPattern : Pattern by lazy {
    Pattern.compile("(P)(\\d+)([DWMY])")
}

fun TimeMissing?.isNotNull() = !isNull()

fun TimeMissing?.isNotZero() = !isZero()

/**
 * Null counts as neither zero nor positive.
 */
fun TimeMissing?.isZero() = this?.run {
    days == 0 && hours == 0 && minutes == 0 && seconds == 0
} ?: false

fun TimeMissing?.isPositive() = this?.run {
    isNotZero() && (days > 0 || hours > 0 || minutes > 0 || seconds > 0)
} ?: false

const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * The receiver is a target time in epoch milliseconds. For example, a target 90061 seconds ahead
 * gives 1 day, 1 hour, 1 minute and 1 second, while a past or present target returns
 * TimeMissing().
 */
fun Long.timeMissing(): TimeMissing {
    val now = Instant.now().toEpochMilli() / 1000

    val missingSeconds = this / 1000 - now

    if (missingSeconds <= 0) {
        return TimeMissing()
    }

    val duration = Duration.ofSeconds(missingSeconds)

    return TimeMissing(
        days = duration.toDays().coerceAtLeast(0).toInt(),
        hours = (duration.toHours() % 24).coerceAtLeast(0).toInt(),
        minutes = (duration.toMinutes() % 60).coerceAtLeast(0).toInt(),
        seconds = (duration.seconds % 60).coerceAtLeast(0).toInt(),
    )
}

fun TimeMissing?.isNull() = this == null
