package com.ixtaren.internal.util

import android.util.Base64

object Base64Utils {
    /** Base64 without line breaks. */
    @JvmStatic
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
