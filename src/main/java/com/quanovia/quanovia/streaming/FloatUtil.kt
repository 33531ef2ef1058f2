/*
 * Rounds a Float to the nearest multiple of 500, with the sign kept apart from the magnitude.
 */
package com.quanovia.quanovia.streaming

import kotlin.math.abs

fun Float.roundToNearest500(): Float {
    val sign = if (this >= 0) 1 else -1
    val absolute = abs(this)
    val remainder = absolute % 1000f
    // The magnitude is rounded, then the sign is put back: 1300 has remainder 300 and gives 1500,
    // and -1800 gives -2000.
    val roundedAbs = when {
        remainder < 250f -> absolute - remainder
        remainder < 750f -> absolute - remainder + 500f
        else -> absolute - remainder + 1000f
    }
    return sign * roundedAbs
}
