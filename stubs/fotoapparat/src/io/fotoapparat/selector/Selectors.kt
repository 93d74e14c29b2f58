// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

fun <T> single(value: T): Iterable<T>.() -> T? = { firstOrNull { it == value } }

fun <T> firstAvailable(vararg selectors: Iterable<T>.() -> T?): Iterable<T>.() -> T? =
    { selectors.asSequence().mapNotNull { it(this) }.firstOrNull() }

fun back(): Iterable<LensPosition>.() -> LensPosition? = single(LensPosition.Back)

fun front(): Iterable<LensPosition>.() -> LensPosition? = single(LensPosition.Front)

fun off(): Iterable<Flash>.() -> Flash? = single(Flash.Off)

fun continuousFocusPicture(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.ContinuousFocusPicture)

fun autoFocus(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Auto)

fun fixed(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Fixed)

fun highestFps(): Iterable<FpsRange>.() -> FpsRange? = { maxByOrNull { it.max } }

fun highestResolution(): Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } }

fun wideRatio(selector: Iterable<Resolution>.() -> Resolution?) = aspectRatio(16f / 9f, selector)

fun standardRatio(selector: Iterable<Resolution>.() -> Resolution?) = aspectRatio(4f / 3f, selector)

private fun aspectRatio(ratio: Float, selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    { filter { abs(it.width.toFloat() / it.height - ratio) < 0.01f }.selector() }
