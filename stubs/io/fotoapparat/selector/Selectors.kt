/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): selectors pick one of what the camera
 * offers (its lenses, its sizes), or null when none fits.
 */
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

enum class LensPosition {
    Back
}

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?

typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }

typealias FpsRangeSelector = Iterable<io.fotoapparat.parameter.FpsRange>.() -> io.fotoapparat.parameter.FpsRange?

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.area } }

fun highestFps(): FpsRangeSelector = { maxByOrNull { it.max } }
