package com.ixtaren.internal.security.encryption

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.security.Key
import java.security.KeyStore
import javax.crypto.KeyGenerator

/**
 * AES-GCM with a key that stays in the Android key store (Android 6 and later).
 */
@RequiresApi(Build.VERSION_CODES.M)
internal class PilgrimEncryptionEngine : EncryptionEngine {

    private val key: Key by lazy {
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        keyStore.getKey(ALIAS, null) ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).run {
            init(
                KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
            )
            generateKey()
        }
    }

    override fun encrypt(plainText: String): String = AesGcm.encrypt(key, plainText, randomIv = false)

    override fun decrypt(cipherText: String): String = AesGcm.decrypt(key, cipherText)

    companion object {
        private const val KEY_STORE = "AndroidKeyStore"
        private const val ALIAS = "pilgrimsdk_key"
    }
}
