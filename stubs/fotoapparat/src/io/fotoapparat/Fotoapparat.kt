// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat

import android.content.Context
import android.graphics.Color
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * A pretend device with a back and a front camera. The preview is the view filled with the lens's colour, and a
 * picture is a frame of that colour at the configured picture resolution.
 */
class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val focusView: FocusView?,
    private val logger: Logger,
    private var lensPosition: (Iterable<LensPosition>) -> LensPosition?,
    private var cameraConfiguration: CameraConfiguration,
    private val cameraErrorCallback: (CameraException) -> Unit
) {
    private var openLens: LensPosition? = null

    fun start() {
        val lens = lensPosition(listOf(LensPosition.Back, LensPosition.Front))
        if (lens == null) {
            cameraErrorCallback(CameraException("No camera matches the lens position selector"))
            return
        }
        openLens = lens
        val capabilities = capabilitiesOf(lens)
        with(cameraConfiguration) {
            logger.log("Opened $lens camera: flash ${flashMode(capabilities.flashModes)}, focus ${focusMode(capabilities.focusModes)}, " +
                "fps ${previewFpsRange(capabilities.previewFpsRanges)}, preview ${previewResolution(capabilities.pictureResolutions)}")
        }
        // The preview is only a background colour, whereas the library streams camera frames into
        // the view.
        view.setBackgroundColor(colourOf(lens))
    }

    fun stop() {
        openLens = null
        view.setBackgroundColor(Color.BLACK)
        logger.log("Camera closed")
    }

    /**
     * Only logs here; the library's autoFocus asks the open camera to focus.
     */
    fun autoFocus(): Fotoapparat {
        logger.log("Focused $openLens camera")
        return this
    }

    /**
     * Returns a one-colour frame at the picked resolution, or an empty result when no lens is
     * open; the library returns the photo the camera actually captured.
     */
    fun takePicture(): PhotoResult {
        val lens = openLens
        val resolution = lens?.let { cameraConfiguration.pictureResolution(capabilitiesOf(it).pictureResolutions) }
        logger.log("Picture taken with $lens camera at $resolution")
        return PhotoResult(resolution, lens?.let { colourOf(it) } ?: Color.BLACK)
    }

    fun switchTo(lensPosition: (Iterable<LensPosition>) -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        val wasOpen = openLens != null
        if (wasOpen) stop()
        this.lensPosition = lensPosition
        this.cameraConfiguration = cameraConfiguration
        if (wasOpen) start()
    }

    fun updateConfiguration(updateConfiguration: UpdateConfiguration) {
        updateConfiguration.flashMode?.let { cameraConfiguration = cameraConfiguration.copy(flashMode = it) }
        openLens?.let { logger.log("Flash set to ${cameraConfiguration.flashMode(capabilitiesOf(it).flashModes)}") }
    }

    fun getCapabilities(): PendingResult<Capabilities> {
        val capabilities = openLens?.let { capabilitiesOf(it) }
        return PendingResult { capabilities }
    }

    private fun colourOf(lens: LensPosition) = if (lens == LensPosition.Back) Color.DKGRAY else Color.rgb(0x4E, 0x5B, 0x8C)

    private fun capabilitiesOf(lens: LensPosition) = when (lens) {
        LensPosition.Back -> Capabilities(
            flashModes = setOf(Flash.Off, Flash.On, Flash.Auto, Flash.Torch),
            focusModes = setOf(FocusMode.Fixed, FocusMode.Auto, FocusMode.ContinuousFocusPicture),
            pictureResolutions = setOf(Resolution(4032, 3024), Resolution(1920, 1080), Resolution(1280, 720), Resolution(640, 480)),
            previewFpsRanges = setOf(FpsRange(15, 30), FpsRange(30, 30))
        )
        LensPosition.Front -> Capabilities(
            flashModes = setOf(Flash.Off),
            focusModes = setOf(FocusMode.Fixed),
            pictureResolutions = setOf(Resolution(1920, 1080), Resolution(1280, 960), Resolution(640, 480)),
            previewFpsRanges = setOf(FpsRange(15, 30))
        )
    }
}
