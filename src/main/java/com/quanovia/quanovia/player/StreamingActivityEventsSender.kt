/*
 * Declares callbacks that report each rate-us popup shown, the action chosen in it, and channels
 * picked from a table.
 */
package com.quanovia.quanovia.player

interface StreamingActivityEventsSender {
    fun rateUsPopupDialog()
    fun rateUsPopupAction(action: String)
    fun rateUsEnjoyPopupDialog()
    fun rateUsEnjoyPopupAction(action: String)
    fun rateUsFeedbackPopupDialog()
    fun rateUsFeedbackPopupAction(action: String)
    fun channelSelectedFromTable(channelId: String)
}
