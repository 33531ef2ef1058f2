/*
 * A trigger decides whether a visit counts by checking a confidence against a minimum and a venue
 * against one of four place-type rules; the Builder collects the type, id and confidence, and
 * refuses to build id-based types without an id.
 */
package com.ixtaren.pilgrim

import android.text.TextUtils
import com.ixtaren.api.types.Venue

/**
 * A trigger matches a venue against a place type, an id and a minimum confidence.
 */
open class Trigger @JvmOverloads constructor(
    /**
     * The type of trigger that you want to create. Check [TriggerPlaceType] for more info
     */
    var type: TriggerPlaceType,
    /**
     * The id of the item the trigger applies to
     */
    var id: String?,
    private val minConfidence: Confidence = Confidence.NONE
) {

    /**
     * Both checks must pass, and the confidence check runs first so the venue is only inspected
     * for a confident enough visit.
     */
    fun matches(venue: Venue?, confidence: Confidence): Boolean {
        return matchesTrigger(confidence) && matchesTrigger(venue)
    }

    fun matchesTrigger(confidence: Confidence): Boolean {
        // Ranks by enum declaration order, so any Confidence declared at or after minConfidence
        // passes.
        return confidence.ordinal >= this.minConfidence.ordinal
    }

    fun matchesTrigger(venue: Venue?) = when (type) {
        TriggerPlaceType.ALL -> true
        TriggerPlaceType.CATEGORY -> {
            if (venue == null) false else when {
                // Category ids are compared case-insensitively, first on the venue's own
                // categories and then on the categories of every venue in its hierarchy.
                venue.categories.any { it.id.equals(id, true) } -> true
                venue.hierarchy.any { it.categories.any { cat -> cat.id.equals(id!!, true) } } -> true
                else -> false
            }
        }
        TriggerPlaceType.CHAIN -> {
            if (venue?.venueChains != null && id != null) {
                // Chain ids use plain equality, so unlike category and place ids this comparison
                // is case-sensitive.
                venue.venueChains.any { it.id == id }
            } else {
                false
            }
        }
        // A null venue or a venue without an id yields false.
        TriggerPlaceType.PLACE -> venue?.id?.equals(id!!, true) ?: false
    }

    @Suppress("PrivatePropertyName")
    class Builder {
        /**
         * type must be set through the constructor or type() before build(), or reading it throws.
         */
        private lateinit var type: TriggerPlaceType
        private var id: String? = null
        private var minConfidence: Confidence = Confidence.NONE

        constructor()
        constructor(type: TriggerPlaceType) {
            this.type = type
        }

        fun type(type: TriggerPlaceType): Builder = this.apply {
            this.type = type
        }

        fun id(id: String): Builder = this.apply {
            this.id = id
        }

        fun minConfidence(minConfidence: Confidence): Builder = this.apply {
            this.minConfidence = minConfidence
        }

        fun build(): Trigger {
            if (type === TriggerPlaceType.CATEGORY || type === TriggerPlaceType.PLACE || type === TriggerPlaceType.CHAIN) {
                // TextUtils.isEmpty treats both null and "" as empty; ALL is the only type that
                // builds without an id.
                if (TextUtils.isEmpty(id)) {
                    throw IllegalArgumentException("For category or place types, you need to pass an ID")
                }
            }
            return Trigger(type, id, minConfidence)
        }
    }
}
