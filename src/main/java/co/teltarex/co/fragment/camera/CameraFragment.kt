/*
 * A camera screen that shows a live preview and lets the user switch lens, cycle the flash and
 * take a photo. The photo is scaled down, rotated, cached, and only its cache key goes to the host
 * through Navigable. The camera session is built in setupCamera after the CAMERA permission is
 * granted on Android 6.0 and later, or right away on older versions. onStart and onStop only start
 * and stop an instance that already exists. Flash state lives in currentFlash and changes only
 * through setFlash, which also updates the flash button icon.
 */
package co.teltarex.co.fragment.camera

import android.Manifest
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.widget.ImageButton
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.utils.BitmapUtils
import co.teltarex.co.utils.PermissionUtils
import co.teltarex.co.view.ActionBarParams
import com.google.android.material.button.MaterialButton
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.selector.single
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class CameraFragment : BaseFragment<CameraFragment.Navigable, CameraFragment.Param>() {

    interface Navigable : co.teltarex.co.fragment.base.INavigable {
        fun cameraFragmentDidFinish(cameraFragment: CameraFragment, cacheKey: String)
    }

    /**
     * Screen arguments; progress is stored as a Serializable, which works because a Kotlin Pair is
     * Serializable.
     */
    class Param(
            val confirm: String,
            val hint: String?,
            val progress: Pair<Int, Int>? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(confirm)
            parcel.writeString(hint)
            parcel.writeSerializable(progress)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = Creator()
        }

        class Creator : Parcelable.Creator<Param> {
            /**
             * Reads the fields in the same order writeToParcel wrote them (confirm, hint,
             * progress); confirm is asserted non-null.
             */
            override fun createFromParcel(parcel: Parcel): Param =
                    Param(parcel.readString()!!, parcel.readString(), parcel.readSerializable() as Pair<Int, Int>?)

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    override val nonSignedUserAccessAllowed: Boolean
        get() = true
    override val layoutResourceId: Int
        get() = R.layout.fragment_camera
    /**
     * This is evaluated when the fragment is constructed, when param may still be null, so
     * setupActionBar assigns progress again.
     */
    override val actionBarParams: ActionBarParams = ActionBarParams(
            leftButton = ActionBarParams.Image.createClose(),
            centerText = ActionBarParams.Text(
                    text = R.string.camera_toolbar_title.stringFromResId()
            ),
            progress = param?.progress
    )

    private var fotoapparat: Fotoapparat? = null

    /**
     * Supplies the lens position and configuration given to Fotoapparat, both when it is built and
     * when switchCamera swaps lenses.
     */
    private var activeCamera: Camera = Camera.Back

    /**
     * Last mode applied by setFlash. It is reapplied when the camera is built and is where the
     * flash cycle starts.
     */
    private var currentFlash: Flash = Flash.Auto

    override fun onStart() {
        super.onStart()
        fotoapparat?.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat?.stop()
    }

    override fun setupUI() {
        super.setupUI()
        // Below Android 6.0, permissions are granted at install, so the camera can be built
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handlePermissions()
        } else {
            setupCamera()
        }
        setupActionBar()
    }

    private fun setupActionBar() {
        actionBarParams.progress = param?.progress
        (activity as BaseActivity<*, *>).updateToolbar(actionBarParams)
    }


    private fun handlePermissions() {
        // The camera is built only in the granted callback.
        PermissionUtils.getInstance().askForPermission(activity as BaseActivity<*, *>, Manifest.permission.CAMERA, {
            setupCamera()
        }, {

        })
    }

    private fun setupCamera() {
        fotoapparat = Fotoapparat(
                context = requireContext(),
                view = requireView().findViewById<CameraView>(R.id.cameraView),
                focusView = requireView().findViewById<FocusView>(R.id.focusView),
                logger = logcat(),
                lensPosition = activeCamera.lensPosition,
                cameraConfiguration = activeCamera.configuration,
                cameraErrorCallback = {
                    Log.e("camera", "Camera error: ", it)
                }
        )
        // Started here directly, because onStart only starts an instance that already exists.
        fotoapparat?.start()
        // Applies the remembered flash mode to the new session and syncs the icon with it.
        setFlash(currentFlash)

        requireView().findViewById<ImageButton>(R.id.ibSwitchCamera).setOnClickListener {
            switchCamera()
        }

        requireView().findViewById<MaterialButton>(R.id.ibCapture).setOnClickListener {
            takePicture()
        }

        requireView().findViewById<ImageButton>(R.id.ibFlashLight).setOnClickListener {
            setNextFlash()
        }
    }

    private fun takePicture() {
        // toBitmap maps the full photo resolution to the output size. Both sides are multiplied by
        // the same ratio from BitmapUtils, bounded by 1024 by 1024, so the aspect ratio holds. For
        // example, a ratio of 0.25 turns 4096x3072 into 1024x768.
        fotoapparat?.autoFocus()?.takePicture()?.toBitmap {
            val ratio = BitmapUtils.calculateScaleRatio(it.width, it.height, 1024, 1024)
            Resolution((it.width * ratio).toInt(), (it.height * ratio).toInt())
        }?.whenAvailable {
            if (it == null) {
                Log.e("camera", "bitmapPhoto null")
                return@whenAvailable
            }
            // Rotates by the negative of the rotationDegrees reported with the photo.
            val bitmap = BitmapUtils.rotate(it.bitmap, -it.rotationDegrees)

            // Only the cache key is passed to the host, not the bitmap.
            val cacheKey = BitmapUtils.cacheBitmap(bitmap)
            navigable.cameraFragmentDidFinish(
                    cameraFragment = this@CameraFragment,
                    cacheKey = cacheKey
            )
        }
    }

    private fun switchCamera() {
        activeCamera = when (activeCamera) {
            Camera.Front -> Camera.Back
            Camera.Back -> Camera.Front
        }
        fotoapparat?.switchTo(
                lensPosition = activeCamera.lensPosition,
                cameraConfiguration = activeCamera.configuration
        )
        // The new lens may support different flash modes, so the flash is reset through the
        // initial rule, not the cycle.
        setNextFlash(true)
    }

    /**
     * The cycle is Auto to On to Off to Auto, skipping modes the camera lacks. If only Off and On
     * are supported, Off goes to On, and On goes back to Off.
     */
    private fun setNextFlash(initial: Boolean = false) {
        var nextFlash: Flash = Flash.Off

        // The capabilities arrive asynchronously, so nextFlash is decided and applied inside this
        // callback.
        getSupportedFlashModes { supportedModes ->
            if (initial) {
                // The initial rule picks Auto when the camera supports it, otherwise Off.
                nextFlash = if (supportedModes.contains(Flash.Auto)) Flash.Auto else Flash.Off
            } else {
                when (currentFlash) {
                    // If On is unsupported, nextFlash keeps its default of Off.
                    Flash.Auto -> if (supportedModes.contains(Flash.On)) nextFlash = Flash.On
                    Flash.On -> nextFlash = Flash.Off
                    Flash.Off -> {
                        if (supportedModes.contains(Flash.Auto)) nextFlash = Flash.Auto
                        else if (supportedModes.contains(Flash.On)) nextFlash = Flash.On
                    }
                    else -> { }
                }
            }

            setFlash(nextFlash)
        }
    }

    private fun setFlash(flash: Flash) {
        // single(flash) selects exactly this mode.
        fotoapparat?.updateConfiguration(
                UpdateConfiguration(
                        flashMode = single(flash)
                )
        )
        when (flash) {
            Flash.Auto -> requireView().findViewById<ImageButton>(R.id.ibFlashLight).setImageResource(R.drawable.ic_flash_auto)
            Flash.On -> requireView().findViewById<ImageButton>(R.id.ibFlashLight).setImageResource(R.drawable.ic_flash_on)
            else -> requireView().findViewById<ImageButton>(R.id.ibFlashLight).setImageResource(R.drawable.ic_flash_off)
        }
        // Recorded last so the next tap cycles from the mode just applied.
        currentFlash = flash
    }

    // Reports the camera's flash modes, limited to Auto, On and Off
    private fun getSupportedFlashModes(onResult: (List<Flash>) -> Unit) {
        // If fotoapparat is null, onResult is never called and the flash stays unchanged.
        fotoapparat?.getCapabilities()?.whenAvailable { capabilities ->
            val supportedFlashModes = mutableListOf<Flash>()
            capabilities?.flashModes?.forEach {
                // Any other mode the camera reports is dropped, so the cycle only uses these
                // three.
                if (it == Flash.Auto || it == Flash.On || it == Flash.Off) {
                    supportedFlashModes.add(it)
                }
            }
            onResult(supportedFlashModes)
        }
    }
}
