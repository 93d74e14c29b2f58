/*
 * Defines two fixed camera setups for fotoapparat, back and front, each pairing a lens selector
 * with a capture configuration. Both turn flash off and share the fps, picture and preview
 * selectors. They differ in lens and in focus-mode order.
 */
package co.teltarex.co.fragment.camera

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Resolution

/**
 * The private constructor limits instances to the nested objects; lensPosition picks one lens from
 * those available, or null when none fits.
 */
sealed class Camera private constructor(
    val lensPosition: (Iterable<LensPosition>) -> LensPosition?,
    val configuration: CameraConfiguration
) {
    /**
     * Focus prefers continuous picture, then auto, then fixed. The picture selector takes the
     * smallest area gap from 1,048,576: from 1280x720 (gap 126,976) and 1600x1200 (gap 871,424) it
     * picks 1280x720. Ties keep the first listed, and an empty list gives null. Preview takes the
     * highest wide-ratio resolution, else the highest standard one.
     */
    object Back : Camera(
        lensPosition = io.fotoapparat.selector.back(),
        configuration = CameraConfiguration(
            flashMode = io.fotoapparat.selector.off(),
            focusMode = io.fotoapparat.selector.firstAvailable(
                io.fotoapparat.selector.continuousFocusPicture(),
                io.fotoapparat.selector.autoFocus(),
                io.fotoapparat.selector.fixed()
            ),
            previewFpsRange = io.fotoapparat.selector.highestFps(),
            // Picks the resolution whose area is closest to 1024x1024
            pictureResolution = {
                val target = Resolution(1024, 1024)
                minByOrNull { Math.abs(it.area - target.area) }
            },
            previewResolution = io.fotoapparat.selector.firstAvailable(
                io.fotoapparat.selector.wideRatio(io.fotoapparat.selector.highestResolution()),
                io.fotoapparat.selector.standardRatio(io.fotoapparat.selector.highestResolution())
            )
        )
    )

    /**
     * Unlike Back, focus tries fixed before auto; the other selectors match Back's.
     */
    object Front : Camera(
        lensPosition = io.fotoapparat.selector.front(),
        configuration = CameraConfiguration(
            flashMode = io.fotoapparat.selector.off(),
            focusMode = io.fotoapparat.selector.firstAvailable(
                io.fotoapparat.selector.fixed(),
                io.fotoapparat.selector.autoFocus()
            ),
            previewFpsRange = io.fotoapparat.selector.highestFps(),
            // Picks the resolution whose area is closest to 1024x1024
            pictureResolution = {
                val target = Resolution(1024, 1024)
                minByOrNull { Math.abs(it.area - target.area) }
            },
            previewResolution = io.fotoapparat.selector.firstAvailable(
                io.fotoapparat.selector.wideRatio(io.fotoapparat.selector.highestResolution()),
                io.fotoapparat.selector.standardRatio(io.fotoapparat.selector.highestResolution())
            )
        )
    )
}
