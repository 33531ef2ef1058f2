package com.ixtaren.pilgrim

import java.util.Locale

/**
 * Describes what a [Trigger] would be matched against
 */
enum class TriggerPlaceType {
    /**
     * Will only match if the venue belongs to a specific category
     */
    CATEGORY,
    /**
     * Will only match if you specify the ID of the place
     */
    PLACE,
    /**
     * Will only match if you pass a chain location
     */
    CHAIN,
    /**
     * Will match anything
     */
    ALL;
    companion object {
        @JvmStatic
        internal fun valueOfIgnoreCase(value: String?) = value?.let { TriggerPlaceType.valueOf(it.uppercase(Locale.US)) }
    }
}
