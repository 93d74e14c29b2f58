// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution

/** A value worked out later; the callback gets it, or null, on the main thread. */
class PendingResult<T> internal constructor(private val compute: () -> T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(compute()) }
    }
}

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

/** A taken picture: a frame of one colour at the given resolution, or nothing when no camera was open. */
class PhotoResult internal constructor(private val resolution: Resolution?, private val colour: Int) {
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution): PendingResult<BitmapPhoto> = PendingResult {
        resolution?.let { sizeTransformer(it) }?.let { size ->
            BitmapPhoto(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }, 0)
        }
    }
}
