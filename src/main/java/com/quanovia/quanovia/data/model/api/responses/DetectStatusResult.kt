/*
 * Holds one status answer that Gson fills from JSON through the no-argument constructor, so any
 * key the server leaves out keeps the default below: false for flags, zero for numbers, null
 * otherwise.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName
import com.quanovia.quanovia.data.network.model.AudioChannel

class DetectStatusResult {
    @JvmField
    var id: String? = null
    @JvmField
    var channel: String? = null
    @JvmField
    var failed: Boolean = false
    @JvmField
    var latency: Double = 0.0
    @JvmField
    var sync: Boolean = false
    @JvmField
    var synced: Boolean = false
    @JvmField
    var tuner: Long = 0
    @SerializedName("failure_reason")
    @JvmField
    var failureReason: String? = null
    @SerializedName("possible_audio_channels")
    @JvmField
    var possibleAudioChannels: ArrayList<AudioChannel>? = null
    /**
     * Gson reads this from the key selectedAudioChannel exactly as spelled, unlike the snake_case
     * keys above.
     */
    @JvmField
    var selectedAudioChannel: AudioChannel? = null
}
