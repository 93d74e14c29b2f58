/*
 * Sets up a collapsing AppBarLayout. It fades out as it scrolls up, and it calls onCollapsed or
 * onFull on every offset change. Its lowest allowed edge is the bottom of the status bar plus,
 * when translucent, the action bar. An optional behavior clips scrolling so the bar's bottom does
 * not pass that edge.
 */
package co.teltarex.co.utils

import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.getActionBarHeight
import co.teltarex.co.extension.getStatusBarHeight

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs

object CollapseUtils {
    // Keeps the app bar from scrolling past the bottom of the action bar.
    class MinimumOffsetBehavior(private var actionBarBottomY: Int) : AppBarLayout.Behavior() {
        override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
            // If applying dy would put the bar's bottom at or above the limit, dy is cut to the
            // distance left. For example, with a bottom at 300, a limit of 200 and dy of 150, 150
            // ≤ 200, so dy becomes 100.
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, if (child.y + child.height - dy <= actionBarBottomY.toFloat()) (child.y + child.height - actionBarBottomY.toFloat()).toInt() else dy, consumed, type)
        }
    }

    fun setupCollapse(activity: BaseActivity<*, *>, layoutAppBar: AppBarLayout, onCollapsed: () -> Unit, onFull: () -> Unit, customOffsetBehaviour: Boolean, translucentActionBar: Boolean = true) {
        val params = layoutAppBar.layoutParams as CoordinatorLayout.LayoutParams

        // Without a translucent action bar, the limit is only the status bar height.
        val actionBarHeight = if (translucentActionBar) activity.getActionBarHeight() else 0
        val actionBarBottomY = actionBarHeight + activity.getStatusBarHeight()

        if (customOffsetBehaviour) {
            params.behavior = MinimumOffsetBehavior(actionBarBottomY)
        }

        layoutAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // When the offset has gone past the limit, a downward pre-scroll of 100 is fed to
                // the behavior to pull the bar back.
                if (verticalOffset < -appBarLayout.totalScrollRange + actionBarBottomY) {
                    (params.behavior!! as CoordinatorLayout.Behavior<View>).onNestedPreScroll(layoutAppBar.parent as CoordinatorLayout, appBarLayout, appBarLayout, 0, -100, IntArray(2), 0)
                }

                val collapsedOffset = actionBarBottomY - layoutAppBar.totalScrollRange

                // Alpha is 1 at offset 0 and 0 at the collapsed offset. For example, with a scroll
                // range of 600 and a limit of 200, collapsedOffset is -400, so offset -200 gives
                // alpha 0.5.
                layoutAppBar.alpha = abs(1 - (verticalOffset.toFloat() / collapsedOffset.toFloat()))

                if (verticalOffset <= collapsedOffset) {
                    onCollapsed()
                }
                else {
                    onFull()
                }
            }
        })
    }
}
