package com.ixtaren.internal.util

import android.util.Log

/**
 * The SDK's logcat writer; every line goes under the SDK's tag with the caller's tag in front.
 */
object FsLog {
    private const val TAG = "PilgrimSdk"

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(TAG, "$tag: $message")
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(TAG, "$tag: $message")
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(TAG, "$tag: $message")
    }

    @JvmStatic
    fun e(tag: String, message: String, t: Throwable) {
        Log.e(TAG, "$tag: $message", t)
    }
}
