/*
 * Holds the four texts of the unsupported-channel screen, each read from FirebaseCfg by key when
 * the instance is built without arguments.
 */
package com.quanovia.quanovia.shortsession

import com.quanovia.quanovia.utils.FirebaseCfg

data class UnsupportedChannelLabels(
    val headline: String = FirebaseCfg.getString("asset_channel_not_supported_text"),
    val checkQuicktune: String = FirebaseCfg.getString("asset_detect_error_check_quicktune_button_text"),
    val scanAgain: String = FirebaseCfg.getString("asset_generic_scan_again_text"),
    val checkSupportedChannels: String = FirebaseCfg.getString("asset_check_supported_channels_text")
)
