/*
 * Measures an image view as a square, taking the side from whichever measure constraints bound it.
 * When both sides are exact, or both unspecified, the normal measurement is kept.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

class SquareImageView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val originalHeight = MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
            || widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        var finalWidth = originalWidth
        var finalHeight = originalHeight
        // A side that is bounded (AT_MOST or EXACTLY) keeps its size; an UNSPECIFIED side becomes
        // MATCH_PARENT, which is −1, meaning unknown.
        finalWidth = if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) finalWidth
        else ViewGroup.LayoutParams.MATCH_PARENT
        finalHeight = if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) finalHeight
        else ViewGroup.LayoutParams.MATCH_PARENT
        // Use the smaller known side; if only one side is known, use that one for both
        if (finalWidth > -1 && finalHeight > -1) {
            // Example: width EXACTLY 400 and height AT_MOST 250 give a 250 by 250 view.
            finalWidth = finalHeight.coerceAtMost(finalWidth)
        } else if (finalWidth <= -1) {
            // Example: width UNSPECIFIED and height AT_MOST 300 give 300. When only the height is
            // unknown, the width already holds the known side.
            finalWidth = finalHeight
        }

        // Both specs use finalWidth, which by now holds the chosen side, so the result is always
        // square.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY)
        )
    }
}
