/*
 * Decodes images from content URIs or byte arrays at a reduced size, in two passes: one reads only
 * the bounds and one decodes with a power-of-two sample size. For URIs, the decoded bitmap is then
 * turned by its EXIF rotation and mirrored when EXIF reports a flip. Bitmaps can be stored in the
 * file cache manager as JPEG under a timestamp name.
 */
package co.teltarex.co.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.view.TouchImageView

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date

class BitmapUtils {
    companion object {
        /**
         * The URI is opened four times, in order: EXIF rotation, bounds pass, full decode, EXIF
         * flip check.
         */
        fun decodeSampledBitmap(uri: Uri, context: Context, width: Int = 1024, height: Int = 1024) : Bitmap {
            val rotation = getRotation(context, uri)

            var `is` = context.contentResolver.openInputStream(uri)

            `is`?.mark(1024)

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeStream(`is`, null, options)

            options.inJustDecodeBounds = false
            options.inSampleSize = calculateInSampleSize(options, width, height)

            `is`?.close()
            // A fresh stream is opened for the full decode because the bounds pass has already
            // consumed the first one.
            `is` = context.contentResolver.openInputStream(uri)

            // The !! throws if the data cannot be decoded as an image.
            val bitmap = `is`.use { BitmapFactory.decodeStream(it, null, options) }!!
            `is`?.close()

            // Rotation comes before the horizontal mirror, and getRotation returns only the
            // rotation part of mirrored orientations.
            val rotated = rotate(bitmap, rotation.toInt())
            return if (isMirrored(context, uri)) mirror(rotated) else rotated
        }

        /**
         * Decodes with RGB_565, two bytes per pixel and no alpha. No EXIF orientation is applied
         * here.
         */
        fun decodeSampledBitmap(data: ByteArray, width: Int = 1024, height: Int = 1024) : Bitmap {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            options.inSampleSize = calculateInSampleSize(options, width, height)

            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.RGB_565

            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)

            return bitmap
        }

        fun calculateInSampleSize(options: BitmapFactory.Options, requiredWidth: Int, requiredHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth

            return calculateInSampleSize(width, height, requiredWidth, requiredHeight)
        }

        /**
         * Doubles the sample size while both half-dimensions, divided by it, still reach the
         * target. For example, 4000x3000 with a 1024x1024 target gives half sizes 2000x1500: at 1
         * both fit, so 2, then 750 < 1024 stops, and the result is 2. Both decoded sides stay at
         * or above the target.
         */
        fun calculateInSampleSize(imageWidth: Int, imageHeight: Int, reqWidth: Int, reqHeight: Int): Int {
            var inSampleSize = 1

            if (imageHeight > reqHeight || imageWidth > reqWidth) {
                val halfHeight = imageHeight / 2
                val halfWidth = imageWidth / 2

                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        fun rotate(bitmap: Bitmap, degrees: Int) : Bitmap {
            val rotateMatrix = Matrix()
            rotateMatrix.setRotate(degrees.toFloat())

            // The last argument turns on bilinear filtering, so rotations other than multiples of
            // 90 degrees are smoothed.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotateMatrix,true)
        }

        /**
         * Stores the bitmap as JPEG at quality 70 and returns the cache key, which is built from
         * the current milliseconds.
         */
        fun cacheBitmap(bitmap: Bitmap): String {
            val name = "user_photo_${Date().time}"

            val baos = ByteArrayOutputStream()

            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)

            Manager.get(IFileCacheManager::class.java).set(name, baos.toByteArray())

            return name
        }

        /**
         * Captures what the view currently draws, at the view's size, not at the source image's
         * size.
         */
        fun crop(ivImage: TouchImageView): String {
            ivImage.buildDrawingCache()

            val bmap = ivImage.drawingCache

            return cacheBitmap(bmap)
        }

        @Throws(IOException::class)
        fun getRotation(context: Context, selectedImage: Uri): Float {
            val imageStream = context.contentResolver.openInputStream(selectedImage)
            val bis = BufferedInputStream(imageStream)

            val ei = ExifInterface(bis)

            val orientation =  ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            bis.close()

            // Mirrored and transposed orientations return only their rotation part; the flip is
            // applied separately.
            return when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> 0.0f
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180.0f
                ExifInterface.ORIENTATION_TRANSPOSE -> 90.0f
                ExifInterface.ORIENTATION_TRANSVERSE -> 270.0f
                ExifInterface.ORIENTATION_ROTATE_90 -> 90.0f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180.0f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270.0f
                ExifInterface.ORIENTATION_NORMAL -> 0.0f
                ExifInterface.ORIENTATION_UNDEFINED -> 0.0f
                else -> 90.0f
            }
        }

        private fun isMirrored(context: Context, uri: Uri): Boolean {
            val bis = BufferedInputStream(context.contentResolver.openInputStream(uri))
            // isFlipped is true for FLIP_HORIZONTAL, FLIP_VERTICAL, TRANSPOSE and TRANSVERSE,
            // which pairs with the rotation parts in getRotation.
            return bis.use { ExifInterface(it).isFlipped }
        }

        private fun mirror(bitmap: Bitmap): Bitmap {
            val matrix = Matrix()
            // A negative x scale flips left to right, and createBitmap moves the result back into
            // positive coordinates.
            matrix.setScale(-1f, 1f)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        /**
         * Returns the factor that shrinks the shorter side to its required length, and only when
         * both sides exceed the target. For example, 2000x1500 with a 1000x1000 target gives side
         * 1500 and offset 500, so the ratio is 1 - 1/(1500/500) ≈ 0.667, and 1500 × 0.667 = 1000.
         */
        fun calculateScaleRatio(imageWidth: Int, imageHeight: Int, reqWidth: Int, reqHeight: Int): Double {
            var ratio = 1.0

            if (imageHeight > reqHeight && imageWidth > reqWidth) {
                var offset: Int = 0
                var side = 0.0

                if (imageWidth > imageHeight) {
                    side = imageHeight.toDouble()
                    offset = imageHeight - reqHeight
                }
                else {
                    side = imageWidth.toDouble()
                    offset = imageWidth - reqWidth
                }

                ratio -= (1 / (side / offset.toDouble()))
            }

            return ratio
        }
    }
}
