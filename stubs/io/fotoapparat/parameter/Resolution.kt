/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): a size in pixels.
 */
package io.fotoapparat.parameter

data class Resolution(
    val width: Int,
    val height: Int
) {
    val area: Int
        get() = width * height
}
