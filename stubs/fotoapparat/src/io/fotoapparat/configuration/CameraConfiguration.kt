// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

/** Each member picks one value out of what the camera offers, or null when none fits. */
data class CameraConfiguration(
    val flashMode: Iterable<Flash>.() -> Flash?,
    val focusMode: Iterable<FocusMode>.() -> FocusMode?,
    val previewFpsRange: Iterable<FpsRange>.() -> FpsRange?,
    val pictureResolution: Iterable<Resolution>.() -> Resolution?,
    val previewResolution: Iterable<Resolution>.() -> Resolution?
)
