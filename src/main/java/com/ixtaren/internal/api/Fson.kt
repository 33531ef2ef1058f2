package com.ixtaren.internal.api

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * The SDK's one JSON codec (Gson, nulls left out).
 */
object Fson {
    @JvmStatic
    val gson: Gson = Gson()

    @JvmStatic
    fun <T> toJson(value: T?, type: TypeToken<T>): String = gson.toJson(value, type.type)

    /** Null for null or empty text and for text that is not JSON of that type. */
    @JvmStatic
    fun <T> fromJson(json: String?, type: TypeToken<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson<T>(json, type.type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
