/*
 * Callbacks PauseableTimer sends on each tick with remaining milliseconds and once at the end.
 */
package com.quanovia.quanovia.helpers

interface TimerListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
