/*
 * Shows a swipeable full-screen gallery of image URLs that opens at a given page. onCreate builds
 * the zoomable pager adapter from the fragment's parameters, and setupUI attaches it to the view
 * pager, so the adapter must exist before setupUI runs.
 */
package co.teltarex.co.fragment.item

import android.os.Bundle
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.ImageUrlPagerAdapter
import co.teltarex.co.adapter.ZoomablePagerAdapter
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_swipe_gallery.view.*

abstract class GalleryFragment<TNavigable : INavigable, TParam : GalleryFragment.Param> : BaseFragment<TNavigable, TParam>() {
    override val layoutResourceId = R.layout.fragment_swipe_gallery
    lateinit var adapter: ImageUrlPagerAdapter

    override val actionBarParams = ActionBarParams(leftButton = ActionBarParams.Image.createBack(), translucentActionBar = true)
    override val nonSignedUserAccessAllowed = true

    // Subclasses supply the starting page and the image list, and index is passed directly as the
    // pager position.
    abstract class Param : Parcelable {
        abstract val index: Int
        abstract val urls: List<String>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tapping the image behaves like the back button
        adapter = ZoomablePagerAdapter(requireContext(), param!!.urls.toMutableList()) {
            // If the back button or its handler is null, tapping an image does nothing.
            actionBarParams.leftButton?.onClick?.invoke()
        }
    }

    override fun setupUI() {
        super.setupUI()

        view!!.viewPager.adapter = adapter

        // Passing false jumps to the page without a scroll animation.
        view!!.viewPager.setCurrentItem(param!!.index, false)

        // With a single image, the indicator is never attached and keeps whatever visibility the
        // layout gives it.
        if (adapter.source.size > 1) {
            view!!.vpIndicator.setViewPager(view!!.viewPager)
            view!!.vpIndicator.visibleOrGone(true)
        }
    }
}
