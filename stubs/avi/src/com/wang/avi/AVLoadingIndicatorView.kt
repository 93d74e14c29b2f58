// Stand-in for com.wang.avi's AVLoadingIndicatorView (not served by the registry): three plain dots shown while visible.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    private val size = (40 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    /**
     * Draws three still grey dots, unlike the library, which animates the indicator chosen in its
     * attributes.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width / 6f, height / 2f) * 0.6f
        for (i in 0 until 3) {
            canvas.drawCircle(width * (2 * i + 1) / 6f, height / 2f, radius, paint)
        }
    }
}
