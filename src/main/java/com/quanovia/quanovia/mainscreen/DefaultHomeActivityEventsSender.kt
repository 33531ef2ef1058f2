/*
 * Turns home-screen actions into named analytics events with Bundle parameters. Every event goes
 * to EventUtils.logEvent through one of the two open logEvent overloads, which subclasses can
 * override. rateUsFeedbackPopupAction and the per-frame session events pass isUseFirebase=true and
 * isUseCleverTap=false. The other events use the overload that has no flags.
 */
package com.quanovia.quanovia.mainscreen

import android.os.Bundle
import com.welrevik.video.entities.FrameResult
import com.quanovia.quanovia.utils.EventUtils

open class DefaultHomeActivityEventsSender : HomeActivityEventsSender {
    override fun rateUsFeedbackPopupDialog() {
        logEvent("rate_us_feedback_popup_dialog")
    }

    override fun rateUsFeedbackPopupAction(action: String) {
        logEvent("rate_us_feedback_popup_action", isUseFirebase = true, isUseCleverTap = false) { putString("type", action) }
    }

    override fun rateUsPopupDialog() {
        logEvent("rate_us_popup_dialog")
    }

    override fun rateUsPopupAction(action: String) {
        logEvent("rate_us_popup_action") { putString("type", action) }
    }

    override fun rateUsEnjoyPopupDialog() {
        logEvent("rate_us_enjoy_popup_dialog")
    }

    override fun rateUsEnjoyPopupAction(action: String) {
        logEvent("rate_us_enjoy_popup_action") { putString("type", action) }
    }

    override fun channelSelectedFromTable(channelId: String) {
        logEvent("channel_selected_from_table") { putString("channel", channelId) }
    }

    /**
     * Sends one event per frame, numbered from 1. Three frames give frame_session_1,
     * frame_session_2 and frame_session_3, each with the same session_id; an empty list sends
     * nothing.
     */
    override fun sendSessionFramesEvent(sessionId: String, frames: ArrayList<FrameResult>) {
        frames.forEachIndexed { index, result ->
            logEvent("frame_session_${index + 1}", isUseFirebase = true, isUseCleverTap = false) {
                putString("session_id", sessionId)
                putBoolean("use_frame", result.useFrame)
                putBoolean("is_blur", result.isBlur)
                putBoolean("is_tv_small", result.isTvSmall)
                putBoolean("is_tv_dark", result.isTvDark)
                putBoolean("is_tv_bright", result.isTvBright)
                // Missing values are replaced with an empty string or zero, so a missing score
                // cannot be told apart from a real zero.
                putString("tv_location", result.tvLocation?.toString() ?: "")
                putFloat("detection_score", result.detectionScore ?: 0f)
                putDouble("blur_tv_score", result.blurTvScore ?: 0.0)
                putDouble("blur_frame_score", result.blurFrameScore ?: 0.0)
            }
        }
    }

    /**
     * Each call makes a new Bundle and runs the lambda with it as receiver; the default lambda
     * leaves the bundle empty.
     */
    open fun logEvent(key: String, parameters: Bundle.() -> Unit = {}) {
        val bundle = Bundle()
        bundle.parameters()
        EventUtils.logEvent(key, bundle)
    }

    open fun logEvent(key: String, isUseFirebase: Boolean, isUseCleverTap: Boolean, parameters: Bundle.() -> Unit = {}) {
        val bundle = Bundle()
        bundle.parameters()
        EventUtils.logEvent(key, bundle, isUseFirebase, isUseCleverTap)
    }
}
