package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * When visits are told to the host app: at home, at work, on exit, and at which places
 * (categories, chains or venues, each with a minimum confidence). No triggers means any place.
 */
class NotificationConfig(
    @SerializedName("notifyAtHome") private val notifyAtHome: Boolean = false,
    @SerializedName("notifyAtWork") private val notifyAtWork: Boolean = false,
    @SerializedName("notifyOnExit") private val notifyOnExit: Boolean = false,
    @SerializedName("triggers") private val triggers: List<TriggerConfig>? = null
) {
    fun shouldNotifyAtHome(): Boolean = notifyAtHome

    fun shouldNotifyAtWork(): Boolean = notifyAtWork

    fun shouldNotifyOnExit(): Boolean = notifyOnExit

    fun getTriggers(): List<TriggerConfig> = triggers ?: emptyList()

    class TriggerConfig(
        @SerializedName("minConfidence") private val minConfidence: String? = null,
        @SerializedName("categoryIds") private val categoryIds: List<String>? = null,
        @SerializedName("chainIds") private val chainIds: List<String>? = null,
        @SerializedName("venueIds") private val venueIds: List<String>? = null
    ) {
        fun getMinConfidence(): String? = minConfidence
        fun getCategoryIds(): List<String>? = categoryIds
        fun getChainIds(): List<String>? = chainIds
        fun getVenueIds(): List<String>? = venueIds
    }
}
