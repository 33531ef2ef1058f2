/*
 * Maps nullable values to fixed non-null defaults: zero, false, empty strings, empty collections
 * or empty JSON containers.
 */
package com.quanovia.quanovia.utils

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.UUID
import kotlin.jvm.JvmStatic

object NullSafeUtils {

    @JvmStatic
    fun safe(num: Int?): Int = num ?: 0

    @JvmStatic
    fun safe(num: Long?): Long = num ?: 0

    @JvmStatic
    fun safe(num: Float?): Float = num ?: 0.0f

    @JvmStatic
    fun safe(num: Double?): Double = num ?: 0.0

    @JvmStatic
    fun safe(str: String?): String = str ?: ""

    /**
     * The return type is Any, so callers get the UUID itself or an empty String, never a UUID.
     */
    @JvmStatic
    fun safe(uuid: UUID?): Any = uuid ?: ""

    @JvmStatic
    fun safe(bool: Boolean?): Boolean = bool ?: false

    @JvmStatic
    fun safe(list: List<Any>?): List<Any> = list ?: listOf()

    /**
     * A null date becomes the current time, and each call creates a new Date.
     */
    @JvmStatic
    fun safe(date: Date?): Date = date ?: Date()

    @JvmStatic
    fun safe(arr: ByteArray?): ByteArray = arr ?: byteArrayOf()

    @JvmStatic
    fun safe(arr: JSONArray?): JSONArray = arr ?: JSONArray()

    @JvmStatic
    fun safe(obj: JSONObject?): JSONObject = obj ?: JSONObject()

}
