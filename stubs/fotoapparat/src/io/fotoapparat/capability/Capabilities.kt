// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.capability

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

class Capabilities(
    val flashModes: Set<Flash>,
    val focusModes: Set<FocusMode>,
    val pictureResolutions: Set<Resolution>,
    val previewFpsRanges: Set<FpsRange>
)
