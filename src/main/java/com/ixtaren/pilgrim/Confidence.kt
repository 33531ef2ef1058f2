package com.ixtaren.pilgrim

import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * How sure the server is of a visit's venue. Declared from least to most sure: triggers compare
 * by declaration order.
 */
enum class Confidence {
    @SerializedName("none") NONE,
    @SerializedName("low") LOW,
    @SerializedName("medium") MEDIUM,
    @SerializedName("high") HIGH;

    companion object {
        /** Reads a value in any case; null or an unknown value gives NONE. */
        @JvmStatic
        fun fromString(value: String?): Confidence =
            values().firstOrNull { it.name == value?.uppercase(Locale.US) } ?: NONE
    }
}
