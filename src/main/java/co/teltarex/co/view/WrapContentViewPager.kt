/*
 * Makes a ViewPager take its height from one of its pages when its layout height is wrap_content.
 * A page-change listener stores the selected position and requests a new layout. onMeasure then
 * measures that child with no height limit and passes its height to the pager as an exact size.
 * setAdapter posts a re-measure so the height is worked out once pages exist.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager : ViewPager {
    private var mCurrentPagePosition = 0
    var hasAllPagesSameHeight = false // When true, the height is taken from the first page instead of the current one

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        addOnPageChangeListener(object : OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Fires when a different page becomes selected, whether by swipe or by code.
            override fun onPageSelected(position: Int) = reMeasureCurrentPage(position)

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // The re-measure is posted rather than run at once, so it comes after the adapter's pages
        // have been added. It uses the stored position, which starts at 0.
        post { reMeasureCurrentPage(mCurrentPagePosition) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        try {
            if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                // If the position is not a valid child index, getChildAt returns null and the
                // height spec passed in is used unchanged.
                val child = getChildAt(if (hasAllPagesSameHeight) 0 else mCurrentPagePosition)
                child?.let {
                    // UNSPECIFIED lets the page report its full content height. The width spec is
                    // passed through as it was given.
                    it.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                    val h = it.measuredHeight

                    // EXACTLY makes super lay out every page at this one height.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                }
            }
        } catch (e: Exception) {
            // On any failure, measuring continues with the original height spec.
            e.printStackTrace()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun reMeasureCurrentPage(position: Int) {
        mCurrentPagePosition = position
        requestLayout()
    }
}
