package com.ixtaren.internal.security.encryption

/**
 * Encrypts what the SDK keeps on the device; the cipher text is Base64.
 */
interface EncryptionEngine {
    fun encrypt(plainText: String): String
    fun decrypt(cipherText: String): String
}
