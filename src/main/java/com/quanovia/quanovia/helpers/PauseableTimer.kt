/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed, creating a fresh inner
 * Timer for the remaining milliseconds on each start. start and resume lead to STARTED and pause
 * leads to PAUSED. stopCountdown or a finished countdown returns to IDLE. Each tick stores the
 * remaining time, which the next resume uses as its limit.
 */
package com.quanovia.quanovia.helpers

import android.os.CountDownTimer

import com.quanovia.quanovia.logging.WelrevikNonFatalException

import timber.log.Timber

class PauseableTimer(
    private var totalTimeToCount: Long,
    private var interval: Long,
    var listener: TimerListener? = null
) {

    private var timer: Timer? = null
    var timerState: TimerState = TimerState.IDLE
        @Synchronized private set(state) {
            Timber.d("CountDownTimerWrapper state changed from $field to $state")
            field = state
        }
    /**
     * Remaining time, updated only on ticks, so a pause keeps the value from the last tick rather
     * than the exact moment of pausing.
     */
    private var millisUntilFinished = totalTimeToCount

    fun start() {
        if (timerState == TimerState.STARTED) return
        // Only a paused timer keeps its remaining time: with a 10000 ms total paused at 4000 ms
        // left, the next start counts 4000 ms, while from IDLE it counts 10000 ms.
        if (timerState != TimerState.PAUSED) {
            millisUntilFinished = totalTimeToCount
        }

        timer = Timer(millisUntilFinished, interval).also {
            it.start()
        }
        timerState = TimerState.STARTED
    }

    fun pause() {
        if (timerState == TimerState.STARTED) {
            timer?.cancel()
            timer = null
            timerState = TimerState.PAUSED
        } else {
            // Pausing outside STARTED changes nothing and only logs a non-fatal error.
            Timber.e(WelrevikNonFatalException("try to pause while state is $timerState"))
        }
    }

    fun resume() {
        if (timerState == TimerState.PAUSED) {
            start()
        } else {
            Timber.e(WelrevikNonFatalException("try to resume while state is $timerState"))
        }
    }

    fun stopCountdown() {
        timer?.cancel()
        timer = null
        // A later start counts down again from totalTimeToCount.
        millisUntilFinished = 0
        timerState = TimerState.IDLE
    }

    inner class Timer(countDownLimit: Long, countDownInterval: Long): CountDownTimer(countDownLimit, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            this@PauseableTimer.millisUntilFinished = millisUntilFinished
            listener?.onTick(millisUntilFinished)
        }

        override fun onFinish() {
            Timber.d("onFinish()")
            // A final zero tick sets the stored remaining time to 0 and gives the listener 0
            // before onFinish.
            onTick(0)
            listener?.onFinish()
            timerState = TimerState.IDLE
        }
    }
}
