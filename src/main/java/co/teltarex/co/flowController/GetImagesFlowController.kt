package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.getPreviousOfFirstOccurrenceOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.camera.CameraFragment
import co.teltarex.co.fragment.camera.ConfirmPhotoFragment
import co.teltarex.co.fragment.camera.GalleryFragment
import co.teltarex.co.utils.Navigation

/**
 * GetImagesFlowController
 *
 * A flow controller for get(take,select) images from user.</br>
 * get images from gallery or camera and show each single image on confirmation fragment to confirm it
 *
 * @param count                 Maximum number of images that can get
 * @param header                Header text which show on top of each page
 * @param description           Description text which show below header text
 * @param hint                  Hint text guide for page actions
 * @param confirmGallery        String to show on confirm button on gallery page
 * @param confirmPhoto          String to show on confirm button on photo page
 * @param progress              Progress information of taking photos (e.g. 1 to 5)
 * @param navigable             [Navigable] instance to handle [getImagesFlowControllerDidFinish] callback
 */
class GetImagesFlowController(private val count: Int = 1,
                              private val header: String = stringQuantityFromResId(R.plurals.get_images_header, count, count),
                              private val description: String? = if (count > 1) stringQuantityFromResId(R.plurals.get_images_description, count, count) else null,
                              private val hint: String? = null,
                              private val confirmGallery: String = stringFromResId(R.string.get_images_gallery_confirm),
                              private val confirmPhoto: String = stringFromResId(R.string.get_images_photo_confirm),
                              private val progress: Pair<Int, Int>? = null,
                              private val navigable: Navigable) : IFlowController, GalleryFragment.Navigable, CameraFragment.Navigable, ConfirmPhotoFragment.Navigable {

    /**
     * Receives the result. It is parcelled together with the controller.
     */
    interface Navigable : INavigable {
        /**
         * Called when get images flow finished
         *
         * @param getImagesFlowController  Related [GetImagesFlowController] instance
         * @param cacheKeys                Cache keys of selected/taken images
         */
        fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>)
    }

    /**
     * The flow always starts at the gallery. Camera and confirm pages are pushed above it, and
     * finish relies on that order.
     */
    fun start() {
        Navigation.switchFragmentInActivity(activity, GalleryFragment::class, GalleryFragment.Param(count, progress, header, description, hint, confirmGallery, confirmPhoto), this, Navigation.Animation.VERTICAL)
    }

    /* GalleryFragment.Navigable */

    override fun galleryFragmentOnCamera(galleryFragment: GalleryFragment) {
        Navigation.switchFragmentInActivity(activity, CameraFragment::class, CameraFragment.Param(confirmPhoto, hint, progress), this, Navigation.Animation.VERTICAL)
    }

    override fun galleryFragmentDidFinish(galleryFragment: GalleryFragment, cacheKeys: List<String>) {
        finish(cacheKeys = cacheKeys)
    }

    /* CameraFragment.Navigable */

    override fun cameraFragmentDidFinish(cameraFragment: CameraFragment, cacheKey: String) {
        // Each taken photo gets its own confirm page. Only that page reports back to the caller;
        // the camera page never does.
        Navigation.switchFragmentInActivity(activity, ConfirmPhotoFragment::class, ConfirmPhotoFragment.Param(cacheKey, progress, confirmPhoto, hint), this, Navigation.Animation.VERTICAL)
    }

    /* ConfirmPhotoFragment.Navigable */

    override fun confirmPhotoFragmentDidFinish(confirmPhotoFragment: ConfirmPhotoFragment, cacheKeys: List<String>) {
        finish(cacheKeys = cacheKeys)
    }

    /**
     * Pops to the page before the first gallery page, which removes the gallery, camera and
     * confirm pages in one step, and then notifies. Because the pop comes first, the callback runs
     * with the picker pages already gone. If no gallery page is on the stack, nothing is popped
     * but the callback still runs.
     */
    private fun finish(cacheKeys: List<String>) {
        val firstGalleryFragment = Navigation.getPreviousOfFirstOccurrenceOf(GalleryFragment::class, activity)
        if (firstGalleryFragment != null) {
            Navigation.popToFragment(firstGalleryFragment, activity)
        }

        navigable.getImagesFlowControllerDidFinish(getImagesFlowController = this, cacheKeys = cacheKeys)
    }

    /* Parcelable */

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel. The nullable description
        // and hint may be written as null, and the Pair goes through Serializable.
        parcel.writeInt(count)
        parcel.writeString(header)
        parcel.writeString(description)
        parcel.writeString(hint)
        parcel.writeString(confirmGallery)
        parcel.writeString(confirmPhoto)
        parcel.writeSerializable(progress)
        parcel.writeParcelable(navigable, flags)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetImagesFlowController> {

            override fun createFromParcel(`in`: Parcel) : GetImagesFlowController {
                // Arguments are positional in constructor order, so every value is restored
                // explicitly. The defaults, such as a description only when count > 1, are not
                // recomputed. The !! reads are for fields that were non-null when written.
                return GetImagesFlowController(
                        `in`.readInt(),
                        `in`.readString()!!,
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString()!!,
                        `in`.readString()!!,
                        `in`.readSerializable() as Pair<Int, Int>?,
                        `in`.readParcelable<Navigable>(GetImagesFlowController::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int) : Array<GetImagesFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
