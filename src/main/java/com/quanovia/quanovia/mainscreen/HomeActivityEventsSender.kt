/*
 * Declares callbacks for home screen actions: a channel picked from the table, the three rate-us
 * popups being shown or acted on, and session frame results.
 */
package com.quanovia.quanovia.mainscreen

import com.welrevik.video.entities.FrameResult

import java.util.ArrayList

interface HomeActivityEventsSender {
    fun channelSelectedFromTable(channelId : String)
    fun rateUsPopupAction(action: String)
    fun rateUsPopupDialog()
    fun rateUsEnjoyPopupAction(action: String)
    fun rateUsEnjoyPopupDialog()
    fun rateUsFeedbackPopupAction(action: String)
    fun rateUsFeedbackPopupDialog()
    /**
     * Reports the frames gathered for the session identified by sessionId.
     */
    fun sendSessionFramesEvent(sessionId: String, frames : ArrayList<FrameResult>)
}
