/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): a preview frame-rate range, in
 * frames per second.
 */
package io.fotoapparat.parameter

data class FpsRange(val min: Int, val max: Int)
