// Stand-in for com.github.florent37:viewtooltip (not served by the registry): only the members this app calls.
package com.github.florent37.viewtooltip

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/** Builds a text bubble above or below a view; show() adds it to the view's window. */
class ViewTooltip private constructor(private val target: View) {

    /**
     * Only TOP and BOTTOM exist in this stub; the library's Position also offers LEFT and RIGHT.
     */
    enum class Position { TOP, BOTTOM }

    companion object {
        fun on(view: View) = ViewTooltip(view)
    }

    class TooltipView(context: Context) : TextView(context) {
        fun remove() {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    private val tooltip = TooltipView(target.context)
    private val bubble = GradientDrawable()
    private var position = Position.TOP
    private var distance = 0
    private var autoHideMillis = 0L
    private var clickToHide = true

    fun autoHide(autoHide: Boolean, duration: Long) = apply { autoHideMillis = if (autoHide) duration else 0L }

    fun clickToHide(clickToHide: Boolean) = apply { this.clickToHide = clickToHide }

    fun corner(corner: Int) = apply { bubble.cornerRadius = corner.toFloat() }

    fun position(position: Position) = apply { this.position = position }

    fun color(color: Int) = apply { bubble.setColor(color) }

    fun textColor(color: Int) = apply { tooltip.setTextColor(color) }

    fun textSize(unit: Int, size: Float) = apply { tooltip.setTextSize(unit, size) }

    fun text(text: String) = apply { tooltip.text = text }

    fun distanceWithView(distance: Int) = apply { this.distance = distance }

    /**
     * Unlike the library, this stub draws a plain rounded rectangle with no arrow pointing at the
     * view. It also adds the bubble at once, with no fade-in animation.
     */
    fun show(): TooltipView {
        val root = target.rootView as ViewGroup
        val padding = (8 * target.resources.displayMetrics.density).toInt()
        tooltip.background = bubble
        tooltip.setPadding(2 * padding, padding, 2 * padding, padding)
        if (clickToHide) tooltip.setOnClickListener { tooltip.remove() }
        root.addView(tooltip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        tooltip.measure(
            if (root.width > 0) View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.AT_MOST) else View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        place(root)
        // Placed again once the window has laid the bubble out.
        tooltip.post { place(root) }
        if (autoHideMillis > 0) tooltip.postDelayed({ tooltip.remove() }, autoHideMillis)
        return tooltip
    }

    /** Centres the bubble on the target, above or below it, kept inside the root. */
    private fun place(root: ViewGroup) {
        val targetAt = IntArray(2).also { target.getLocationInWindow(it) }
        val rootAt = IntArray(2).also { root.getLocationInWindow(it) }
        val x = targetAt[0] - rootAt[0] + (target.width - tooltip.measuredWidth) / 2
        tooltip.x = x.coerceAtMost(root.width - tooltip.measuredWidth).coerceAtLeast(0).toFloat()
        tooltip.y = (targetAt[1] - rootAt[1] + when (position) {
            Position.TOP -> -tooltip.measuredHeight - distance
            Position.BOTTOM -> target.height + distance
        }).toFloat()
    }
}
