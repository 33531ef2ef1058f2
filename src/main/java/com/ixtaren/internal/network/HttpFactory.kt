package com.ixtaren.internal.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Makes the one HTTP client of the SDK; an interceptor added later makes a new client that has it.
 */
class HttpFactory private constructor() {
    private val interceptors = CopyOnWriteArrayList<Interceptor>()

    @Volatile
    private var client: OkHttpClient? = null

    /** One interceptor per class: adding a second of the same class changes nothing. */
    fun addInterceptor(interceptor: Interceptor) {
        synchronized(this) {
            if (interceptors.none { it.javaClass == interceptor.javaClass }) {
                interceptors.add(interceptor)
                client = null
            }
        }
    }

    fun client(): OkHttpClient = client ?: synchronized(this) {
        client ?: OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build()
            .also { client = it }
    }

    companion object {
        private val instance = HttpFactory()

        @JvmStatic
        fun get(): HttpFactory = instance
    }
}
