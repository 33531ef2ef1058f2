package com.ixtaren.internal.security.encryption

import android.util.Base64
import com.ixtaren.internal.pilgrim.SdkPreferences
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM for devices without a usable key store: a random key made once and kept in the SDK's
 * preferences.
 */
internal class PilgrimEncryptionEnginePre23(private val preferences: SdkPreferences) : EncryptionEngine {

    private val key by lazy {
        synchronized(preferences) {
            val stored = preferences.sharedPrefs.getString(KEY, null)
            val bytes = if (stored != null) {
                Base64.decode(stored, Base64.NO_WRAP)
            } else {
                ByteArray(32).also {
                    SecureRandom().nextBytes(it)
                    preferences.sharedPrefs.edit().putString(KEY, Base64.encodeToString(it, Base64.NO_WRAP)).apply()
                }
            }
            SecretKeySpec(bytes, "AES")
        }
    }

    override fun encrypt(plainText: String): String = AesGcm.encrypt(key, plainText, randomIv = true)

    override fun decrypt(cipherText: String): String = AesGcm.decrypt(key, cipherText)

    companion object {
        private const val KEY = "encryption_key"
    }
}
