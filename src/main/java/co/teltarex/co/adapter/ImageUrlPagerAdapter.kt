/*
 * Pager adapter that loads each source string as an image URL into the page's image view through
 * setImageUrl.
 */
package co.teltarex.co.adapter

import android.content.Context
import android.widget.ImageView
import co.teltarex.co.extension.setImageUrl

open class ImageUrlPagerAdapter(context: Context, urls: List<String> = emptyList(), onImageClick: ((position: Int) -> Unit)? = null): ImagePagerAdapter(context, urls, onImageClick) {

    override fun setImage(imageView: ImageView, data: String) = imageView.setImageUrl(data)
}
