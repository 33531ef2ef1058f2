/*
 * Holds a duration as days, hours, minutes and seconds, each defaulting to zero.
 */
package com.quanovia.quanovia.utils

data class TimeMissing(
    val days: Int = 0,
    val hours: Int = 0,
    val minutes: Int = 0,
    val seconds: Int = 0,
)
