/*
 * Serializable packet with a Long timestamp and string data.
 */
package com.quanovia.quanovia.streaming

import kotlinx.serialization.Serializable

@Serializable
data class AudioPacketResponse(
    val timestamp: Long,
    val data: String
)
