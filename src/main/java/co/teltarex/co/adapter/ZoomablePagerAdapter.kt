/*
 * Shows image URLs as zoomable pages, using the parent pager adapter with a zoomable layout and a
 * swipe callback on each page's image.
 */
package co.teltarex.co.adapter

import android.content.Context
import android.widget.ImageView
import co.teltarex.co.R
import co.teltarex.co.extension.setCachedOrURLImage
import co.teltarex.co.view.TouchImageView

class ZoomablePagerAdapter(context: Context,
                           urls: List<String>,
                           onImageClick: ((pos: Int) -> Unit)? = null,
                           val onImageSwipe: (() -> Unit)? = null) :
    ImageUrlPagerAdapter(context, urls, onImageClick) {

    override val layoutResourceId = R.layout.page_image_zoomable

    override fun setImage(imageView: ImageView, data: String) {
        imageView.setCachedOrURLImage(
            data,
            showProgressBar = false
        )
        (imageView as TouchImageView).swipeListener = object : TouchImageView.ISwipeUpOrDown {
            override fun onSwipe() {
                onImageSwipe?.invoke()
            }
        }
    }
}
