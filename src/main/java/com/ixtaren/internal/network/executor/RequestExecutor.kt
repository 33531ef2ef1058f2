package com.ixtaren.internal.network.executor

import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.models.AdInfo
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.internal.network.HttpFactory
import com.ixtaren.internal.network.Result
import com.ixtaren.internal.network.request.PilgrimRequest
import com.ixtaren.internal.pilgrim.CompletePilgrimServices
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.google.gson.JsonParseException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends requests to the visit server whose base URL the SDK settings hold. Every request names the
 * installation, and the user and ad id when known.
 */
class RequestExecutor(
    private val baseUrl: () -> String? = { CompletePilgrimServices.get().settings().apiBaseUrl }
) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Sends in the background; the answer is dropped. */
    fun <T> submit(request: PilgrimRequest<T>) {
        executor.execute { submitBlocking(request) }
    }

    /** Sends on the calling thread; failures come back in the result, not thrown. */
    fun <T> submitBlocking(request: PilgrimRequest<T>): Result<T> {
        val base = baseUrl()?.toHttpUrlOrNull()
            ?: return Result(0, null, IllegalStateException("No visit server is set"))
        val urlBuilder = base.newBuilder().addPathSegments(request.path)
        request.query.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value) }
        val builder = Request.Builder().url(urlBuilder.build()).header("Accept", JSON)
        SdkPreferences.get()?.let { preferences ->
            builder.header(HEADER_INSTALL_ID, preferences.installId)
            PilgrimSdkOptions.get().getUserInfo(preferences)?.getUserId()?.let { builder.header(HEADER_USER_ID, it) }
            if (PilgrimSdkOptions.get().allowAdIdTracking) {
                AdInfo.getInstance(preferences)?.takeUnless { it.isLimitAdTrackingEnabled }
                    ?.let { builder.header(HEADER_AD_ID, it.adId) }
            }
        }
        if (request.method == "GET") {
            builder.get()
        } else {
            builder.method(request.method, Fson.gson.toJson(request.body).toRequestBody(JSON.toMediaType()))
        }
        return try {
            HttpFactory.get().client().newCall(builder.build()).execute().use { response ->
                val text = response.body?.string()
                val parsed = if (response.isSuccessful) Fson.fromJson(text, request.responseType) else null
                Result(response.code, parsed, null)
            }
        } catch (e: IOException) {
            Result(0, null, e)
        } catch (e: JsonParseException) {
            Result(0, null, e)
        }
    }

    companion object {
        private const val JSON = "application/json; charset=utf-8"
        const val HEADER_INSTALL_ID = "X-Pilgrim-Install-Id"
        const val HEADER_USER_ID = "X-Pilgrim-User-Id"
        const val HEADER_AD_ID = "X-Pilgrim-Ad-Id"
    }
}
