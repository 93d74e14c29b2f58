/*
 * Paints a drawable divider during RecyclerView's onDraw, beneath the rows themselves, spanning
 * the list's width inside its left and right padding.
 */
package co.teltarex.co.view

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider below every item but the last.
 */
class DividerItemDecorator(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // This loops only over attached children, so the lowest row on screen gets no divider,
        // even when more items follow off screen.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
