package com.quanovia.quanovia.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.quanovia.quanovia.logging.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.jvm.JvmStatic

object HashKeyUtils {

    @JvmStatic
    fun logHashKey(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(
                "com.quanovia.quanovia", PackageManager.GET_SIGNATURES
            )
            val md = MessageDigest.getInstance("SHA")
            // The digest is not reset per signer here, so with several signers each printed hash
            // also covers every earlier signer's bytes. A null signature array yields no output rather
            // than an error.
            for (signature in info.signatures.orEmpty()) {
                md.update(signature.toByteArray())
                // Base64.DEFAULT appends a line break to the encoded text.
                val keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.v("welrevik-crypto                 ", "KeyHash:: $keyHash")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("welrevik-crypto                 ", "No such algo: $e")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("welrevik-crypto                 ", "No such name: $e")
        }
    }
}
