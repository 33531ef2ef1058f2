/*
 * Holds the four texts for the scan-again screen. Each one defaults to a FirebaseCfg string,
 * looked up by key whenever an instance is built without that argument.
 */
package com.quanovia.quanovia.shortsession

import com.quanovia.quanovia.utils.FirebaseCfg

data class ScanAgainToSyncLabels(
    val headline: String = FirebaseCfg.getString("asset_scan_again_for_synced_audio_text"),
    val scanAgain: String = FirebaseCfg.getString("asset_generic_scan_again_text"),
    val backToListen: String = FirebaseCfg.getString("asset_back_to_listen_text"),
    val close: String = FirebaseCfg.getString("asset_close_text"),
)
