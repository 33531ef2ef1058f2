/*
 * Holds Long rounding helpers for timestamps, one to the nearest 500 and one down to any multiple.
 */
package com.quanovia.quanovia.streaming

object TimestampUtil {

    fun Long.roundToNearestStep500(): Long {
        val step = 500L
        val remainder = this % step
        // A remainder of exactly 250 rounds up: 1249 gives 1000, and 1250 gives 1500.
        return if (remainder < step / 2) this - remainder else this - remainder + step
    }

    fun Long.roundToFloorMultipleOf(number: Int): Long {
        return this - (this % number)
    }

}
