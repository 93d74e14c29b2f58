/*
 * A ViewPager adapter that makes one page per string in source and leaves it to subclasses,
 * through setImage, how a string becomes an image. Each page is inflated from layoutResourceId,
 * its image view is found by imageViewId, and an optional callback receives the page's position on
 * click. add and remove change source and call notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, every page is then rebuilt, so the positions captured by the click
 * listeners stay current.
 */
package co.teltarex.co.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import co.teltarex.co.R

abstract class ImagePagerAdapter(val context: Context,
                                      source: List<String> = emptyList(),
                                      private val onImageClick: ((position: Int) -> Unit)? = null): PagerAdapter() {

    /**
     * toMutableList copies the list, so add and remove never change the caller's list.
     */
    var source: MutableList<String> = source.toMutableList()

    open val layoutResourceId = R.layout.page_image
    abstract fun setImage(imageView: ImageView, data: String)
    open val imageViewId = R.id.ivMain

    fun add(data: String, position: Int? = null) {
        if (position != null) {
            source.add(position, data)
        } else {
            source.add(data)
        }
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        source.removeAt(position)
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(layoutResourceId, container, false)
        val imageView = view.findViewById<ImageView>(imageViewId)
        setImage(imageView, source[position])
        onImageClick?.let {
            imageView.isClickable = true
            imageView.setOnClickListener {
                // The position is captured when the page is built, and it is refreshed only
                // because every data change rebuilds all pages.
                onImageClick.invoke(position)
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectValue: Any) {
        // Both this cast and the one in isViewFromObject need the inflated layout's root to be a
        // FrameLayout, including for any override of layoutResourceId.
        container.removeView(objectValue as FrameLayout)
    }

    override fun isViewFromObject(view: View, objectValue: Any): Boolean {
        return view == objectValue as FrameLayout
    }

    override fun getCount(): Int {
        return source.size
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

}
