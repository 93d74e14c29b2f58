/*
 * A ViewPager whose swipe paging is turned off through swipeEnabled, which is checked on every
 * touch.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class PaperclipViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    /**
     * Set to false to prevent this [ViewPager] from handling touch events
     */
    var swipeEnabled = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return swipeEnabled && super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // With swiping off this returns false without calling super, so touches are never taken
        // from the pages' child views.
        return swipeEnabled && super.onInterceptTouchEvent(event)
    }
}
