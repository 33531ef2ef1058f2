/*
 * Wraps Gson and org.json so that conversions between text and objects fall back to defaults
 * instead of throwing. Serializing that fails is reported to Crashlytics and yields an empty
 * string. Parsing into a JSONObject returns an empty object for null, empty or malformed text.
 */
package com.quanovia.quanovia.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

object JsonUtils {

    @JvmStatic
    fun <T> jsonToObject(jsonString: String?, tClass: Type?): T = Gson().fromJson(
        jsonString, tClass
    )

    @JvmStatic
    fun <T> objectToJson(data: T): String {
        return try {
            Gson().toJson(data)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            ""
        }
    }

    @JvmStatic
    fun emptyJson(): JSONObject = JSONObject("{}")

    @JvmStatic
    fun jsonOf(json: String? = null): JSONObject {
        try {
            // Both null and "" skip parsing and fall through to the empty object.
            if (json?.isNotEmpty() == true) {
                return JSONObject(json)
            }
        } catch (ex: Exception) {
        }
        return emptyJson()
    }

    @JvmStatic
    fun JSONObject?.getSafeString(key: String?, fallback: String = ""): String {
        // A null receiver or key gives the fallback, while a missing key gives "" rather than the
        // fallback.
        val ret = if (this == null || key == null) null else try {
            if (this.has(key)) getString(key) else ""
        } catch (ex: Exception) {
            fallback
        }
        return ret ?: fallback
    }

}
