/*
 * Wraps a native Opus decoder whose handle is held as a Long, with 0 meaning no decoder.
 * createDecoder must succeed before decodePcmFrame is called, or decoding throws. destroyDecoder
 * frees the handle and resets it. The native library loads once, when the class is first
 * initialised.
 */
package com.quanovia.quanovia

import com.quanovia.quanovia.logging.Log

internal class OpusDecoder {
    /**
     * Native handle returned by decoderCreate; every call that uses it checks for 0 first.
     */
    private var decoder: Long = 0

    @Throws(Exception::class)
    fun createDecoder(sampleRate: Int, channels: Int) {
        decoder = decoderCreate(sampleRate, channels)
        if (decoder == 0L) {
            throw Exception("Failed to create Opus decoder")
        }
    }

    @Throws(Exception::class)
    fun decodePcmFrame(
        inData: ByteArray?, pcm: ShortArray, frameSize: Int, decodeFec: Int = 0
    ): Int {
        if (decoder == 0L) {
            throw Exception("No decoder created yet")
        }
        return decode(decoder, inData, pcm, frameSize, decodeFec)
    }

    fun destroyDecoder() {
        if (decoder != 0L) {
            decoderDestroy(decoder)
        }
        // Reset even when already 0, so a second destroy does nothing and a later decode throws
        // instead of passing a freed handle.
        decoder = 0
    }

    private external fun decoderCreate(sampleRate: Int, channels: Int): Long

    private external fun decoderDestroy(decoder: Long)

    private external fun decode(decoder: Long, inData: ByteArray?, outData: ShortArray, len: Int, decodeFec: Int): Int

    private companion object {
        init {
            System.loadLibrary("tunityopus")
            Log.i("welrevik-dependency-opus        ", "Opus decoder loaded")
        }
    }
}
