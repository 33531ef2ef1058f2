/*
 * Wall-clock time, with seconds made by truncating the milliseconds.
 */
package com.quanovia.quanovia.utils

object CurrentTime {
    fun inSeconds(): Long = inMilliseconds() / 1000

    fun inMilliseconds(): Long = System.currentTimeMillis()
}
