/*
 * Shows device images in a four-column grid through FullGalleryListAdapter, which lets the user
 * pick up to maxImages and reports each change back through onSelectionChanged. That callback
 * enables the confirm button, fades in a thumbnail of the last pick and updates the toolbar title.
 * On confirm, every selected image is decoded and cached off the main thread, and the resulting
 * keys go to the Navigable. The selection is saved in the instance-state bundle and re-added to
 * the adapter in onCreate.
 */
package co.teltarex.co.fragment.camera

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import co.teltarex.co.R
import co.teltarex.co.adapter.FullGalleryListAdapter
import co.teltarex.co.adapter.GalleryListAdapter
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.removeItemDecorator
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.utils.BitmapUtils
import co.teltarex.co.utils.PermissionUtils
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_gallery.*

class GalleryFragment : BaseFragment<GalleryFragment.Navigable, GalleryFragment.Param>(), FullGalleryListAdapter.Delegate {

    override val layoutResourceId: Int = R.layout.fragment_gallery

    private lateinit var adapter: FullGalleryListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built in onCreate, before setupUI and before the restore below, so param
        // must already be set or the non-null assertion throws.
        adapter = FullGalleryListAdapter(baseActivity, param!!.maxImages, this)

        savedInstanceState?.apply {
            // Restored entries that are not ImageModel are skipped, and the rest are appended to
            // selectedImages without any duplicate check.
            getParcelableArray("adapter.selectedImages")?.let {array ->
                val arrayList = ArrayList<GalleryListAdapter.ImageModel>()
                array.forEach { image ->
                    (image as? GalleryListAdapter.ImageModel)?.let {
                        arrayList.add(it)
                    }
                }
                adapter.selectedImages.addAll(arrayList)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This key must match the one read back in onCreate.
        outState.putParcelableArray("adapter.selectedImages", adapter.selectedImages.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        // On M and above the grid is filled only from the grant callback, and the denial callback
        // is empty, so a refusal leaves the grid without data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askForPermission()
        } else {
            setupGallery()
        }
        setupOnClickListeners()
        setupTexts()
        setupAttributes()

        // Posted so a selection restored in onCreate is re-applied to the button, preview and
        // toolbar after the current pass, not during setup.
        view?.post {
            onSelectionChanged(adapter.selectedImages)
        }
    }

    lateinit var imageView: ImageView

    // Lazy, so the same instance is reused: onSelectionChanged changes its centerText and passes
    // it to updateToolbar again.
    override val actionBarParams by lazy {
        ActionBarParams(
            leftButton = null,
            rightButton = ActionBarParams.Image.createClose(),
            centerText = ActionBarParams.Text(text = stringFromResId(R.string.add_item_gallery_toolbar_title)),
            hasBottomDivider = false,
            progress = param?.progress,
            translucentActionBar = true
        )
    }

    private fun setupAttributes() {
        // This must run before any onSelectionChanged call, because that method reads the lateinit
        // imageView.
        imageView = view!!.findViewById(R.id.ivLastSelectedImage)
    }

    private fun setupOnClickListeners() {
        vBottomButtons.findViewById<Button>(R.id.bRight).setOnClickListener {
            onDone()
        }
        vBottomButtons.findViewById<Button>(R.id.bLeft).setOnClickListener {
            navigable.galleryFragmentOnCamera(this)
        }
    }

    private fun setupGallery() {
        val layoutManager = GridLayoutManager(context, 4)
        recyclerView.layoutManager = layoutManager
        // Its span count of 4 matches the layout manager's, with 8 dp spacing.
        val itemDecoration = GridSpacingItemDecoration(4, 8.dp, true)
        // Existing decorations are removed first, so repeated setupGallery calls do not stack
        // spacing.
        recyclerView.removeItemDecorator()
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter
        // Images are loaded only when the adapter holds no data, so re-creating the view keeps the
        // items already loaded.
        if (adapter.data.size == 0) {
            adapter.loadImagesFromGallery(baseActivity)
        }
    }

    private fun setupTexts() {
        tvHeader.text = param?.header
        tvDescription.text = param?.description
        vHint.text = param?.hint ?: ""
        vHint.visibleOrGone(param?.hint != null)
        vBottomButtons.findViewById<Button>(R.id.bRight).text = param?.confirmGallery
        vBottomButtons.findViewById<Button>(R.id.bLeft).text = stringFromResId(R.string.gallery_fragment_go_to_camera)
        // The confirm button starts disabled, and onSelectionChanged enables it once something is
        // selected.
        vBottomButtons.findViewById<Button>(R.id.bRight).isEnabled = false
    }

    private fun onDone() {
        // With nothing selected, the user gets a toast instead of navigation.
        if (adapter.selectedImages.isEmpty()) {
            toast(stringFromResId(R.string.gallery_no_image_selected))
        } else {
            showOverlayLoading()
            val appContext = requireContext().applicationContext
            // Images are decoded and cached one at a time on a background thread, so paths keeps
            // selection order: three selected images give three keys in that order.
            AsyncTask.execute {
                val paths = ArrayList<String>(adapter.selectedImages.size)
                for (imageModel in adapter.selectedImages) {
                    val path = cacheImage(imageModel.uri, appContext)
                    paths += path
                }
                activity?.runOnUiThread {
                    // If the fragment was detached while caching, the result is dropped and the
                    // callback is never made.
                    if (!isAdded) return@runOnUiThread
                    hideOverlayLoading()
                    navigable.galleryFragmentDidFinish(this@GalleryFragment, paths)
                }
            }
        }
    }

    // The decoded bitmap is stored through BitmapUtils, and the returned string is what the
    // Navigable receives as a cache key.
    private fun cacheImage(uri: Uri, context: Context): String {
        val bitmap = BitmapUtils.decodeSampledBitmap(uri, context)
        return BitmapUtils.cacheBitmap(bitmap)
    }

    private fun askForPermission() {
        PermissionUtils.getInstance().askForPermission(
                baseActivity,
                "android.permission.READ_EXTERNAL_STORAGE",
                {
                    setupGallery()
                },
                {
                }
        )
    }

    override fun onSelectionChanged(selectedImages: List<GalleryListAdapter.ImageModel>) {
        val size = selectedImages.size
        if (size == 0) {
            vBottomButtons.findViewById<Button>(R.id.bRight).setEnabledAnimated(false)
            // The preview fades to 0.3 alpha, and only after that is the image cleared and the
            // hint texts shown.
            imageView.animate().alpha(0.3f).setDuration(150).withEndAction {
                imageView.setImageResource(0)
                vHintTexts.visibleOrGone(true, true)
            }
            actionBarParams.centerText!!.text = stringFromResId(R.string.add_item_gallery_toolbar_title)
            baseActivity.updateToolbar(actionBarParams)
        } else {
            vBottomButtons.findViewById<Button>(R.id.bRight).setEnabledAnimated(true)
            val last = selectedImages.last()
            // The view size is read on the main thread, so the thumbnail is decoded for the
            // preview's current dimensions.
            val viewWidth = imageView.width
            val viewHeight = imageView.height
            imageView.animate().setDuration(150).alpha(0.3f)
            val appContext = requireContext().applicationContext
            AsyncTask.execute {
                val uri = last.uri
                val thumbnail = BitmapUtils.decodeSampledBitmap(uri, appContext, viewWidth, viewHeight)
                activity?.runOnUiThread {
                    // The view may have been destroyed while decoding, and then the thumbnail is
                    // discarded.
                    if (view == null) return@runOnUiThread
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.setImageBitmap(thumbnail)
                    imageView.animate().setDuration(150).alpha(1f)
                }
            }
            vHintTexts.visibleOrInvisible(false, true)
            // For example, a size of 3 selects the plural form for 3 and formats it with "3".
            actionBarParams.centerText!!.text = stringQuantityFromResId(R.plurals.add_item_photo_selected, size, "$size")
            baseActivity.updateToolbar(actionBarParams)
        }
    }

    interface Navigable : INavigable {
        /**
         * cacheKeys are the strings returned by BitmapUtils.cacheBitmap, in selection order.
         */
        fun galleryFragmentDidFinish(galleryFragment: GalleryFragment, cacheKeys: List<String>)
        fun galleryFragmentOnCamera(galleryFragment: GalleryFragment)
    }

    // Param is Parcelable so it can travel in a Bundle, and header and confirmGallery have no
    // defaults, so callers must supply them.
    @Parcelize
    data class Param(
            /**
             *  Maximum amount of images user can select
             */
            val maxImages: Int = 1,
            val progress: Pair<Int, Int>? = null,
            val header: String,
            val description: String? = null,
            val hint: String? = null,
            val confirmGallery: String,
            val confirmPhoto: String
    ) : Parcelable

    override val nonSignedUserAccessAllowed = true
}
