package ir.gallania.multiplatform.wavyslider

/**
 * Which way the wave of a wavy slider travels along the track: towards its head (the thumb end)
 * or towards its tail (the start of the track).
 */
enum class WaveDirection {
    HEAD,
    TAIL,
}
