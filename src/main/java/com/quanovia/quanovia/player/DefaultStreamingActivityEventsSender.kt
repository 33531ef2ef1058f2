/*
 * Turns each streaming-screen prompt or choice into a fixed analytics event name and forwards it
 * through EventUtils. The user's action or the channel id goes into the event bundle.
 */
package com.quanovia.quanovia.player

import android.os.Bundle
import com.quanovia.quanovia.utils.EventUtils

open class DefaultStreamingActivityEventsSender : StreamingActivityEventsSender {

    override fun rateUsFeedbackPopupDialog() {
        logEvent("rate_us_feedback_popup_dialog")
    }

    override fun rateUsFeedbackPopupAction(action: String) {
        logEvent("rate_us_feedback_popup_action") {
            putString("type", action)
        }
    }

    override fun rateUsPopupDialog() {
        logEvent("rate_us_popup_dialog")
    }

    override fun rateUsPopupAction(action: String) {
        logEvent("rate_us_popup_action") {
            putString("type", action)
        }
    }

    override fun rateUsEnjoyPopupDialog() {
        logEvent("rate_us_enjoy_popup_dialog")
    }

    override fun rateUsEnjoyPopupAction(action: String) {
        logEvent("rate_us_enjoy_popup_action") {
            putString("type", action)
        }
    }

    override fun channelSelectedFromTable(channelId: String) {
        logEvent("channel_selected_from_table") {
            putString("channel", channelId)
        }
    }

    /**
     * The builder lambda runs on a fresh Bundle, so callers add only their own keys. The default
     * empty lambda sends the event with an empty bundle. The method is open, so a subclass can
     * redirect every event.
     */
    open fun logEvent(key: String, parameters: Bundle.() -> Unit = {}) {
        val params2 = Bundle().apply(parameters)
        EventUtils.logEvent(key, params2)
    }

    open fun logEvent(key: String, isUseFirebase: Boolean, isUseCleverTap: Boolean, parameters: Bundle.() -> Unit = {}) {
        val params2 = Bundle().apply(parameters)
        EventUtils.logEvent(key, params2)
    }
}
