/*
 * Contract for showing, closing and checking the mute expat countdown dialog.
 */
package com.quanovia.quanovia.managers

interface MuteExpatCountDownDelegate {
    fun isExpatCountDownDialogOnTheScreen(): Boolean
    fun closeCountdownExpat()
    fun showCountDownExpat()
}
