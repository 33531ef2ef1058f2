/*
 * States of PauseableTimer: not running, counting down, or paused with remaining time kept.
 */
package com.quanovia.quanovia.helpers

enum class TimerState {
    IDLE,
    STARTED,
    PAUSED
}
