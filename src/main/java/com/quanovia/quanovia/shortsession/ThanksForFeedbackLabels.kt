/*
 * Holds the four thank-you screen texts, each defaulting to a FirebaseCfg.getString lookup run at
 * construction, so callers can override any single label.
 */
package com.quanovia.quanovia.shortsession

import com.quanovia.quanovia.utils.FirebaseCfg

data class ThanksForFeedbackLabels(
    val headline: String = FirebaseCfg.getString("asset_short_session_feedback_thanks_headline_text"),
    val scanAgain: String = FirebaseCfg.getString("asset_generic_scan_again_text"),
    val checkQuicktune: String = FirebaseCfg.getString("asset_detect_error_check_quicktune_button_text"),
    val close: String = FirebaseCfg.getString("asset_close_text")
)
