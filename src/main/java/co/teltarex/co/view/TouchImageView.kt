/*
 * The view handles its own touches. A ScaleGestureDetector scales a private matrix between 1x and
 * 4x around the pinch point. One-finger moves translate that matrix while zoomed. A long vertical
 * drag at 1x fires swipeListener. The matrix is seeded from the fitted image the first time a
 * pinch starts, and the view falls back to FIT_CENTER once zoom returns to 1. While zoomed, the
 * parent is told not to intercept touches, so it cannot take the pan.
 */
package co.teltarex.co.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * An image that zooms with two fingers (up to 4x) and pans while zoomed. A vertical swipe at the
 * normal size goes to swipeListener.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    interface ISwipeUpOrDown {
        fun onSwipe()
    }

    var swipeListener: ISwipeUpOrDown? = null

    /**
     * Holds the zoom and pan. It is rebuilt from imageMatrix each time a pinch starts while the
     * view is not in MATRIX mode.
     */
    private val zoomMatrix = Matrix()
    private var zoom = 1f
    private val last = PointF()
    private val start = PointF()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (scaleType != ScaleType.MATRIX) {
                // Zooming starts from the fitted image.
                zoomMatrix.set(imageMatrix)
                scaleType = ScaleType.MATRIX
            }
            // Clamps the total zoom, not the step. For example, zoom 3 with scaleFactor 2 gives
            // coerceIn(6, 1, 4) = 4, so factor is 4/3 and zoom becomes 4.
            val factor = (zoom * detector.scaleFactor).coerceIn(1f, 4f) / zoom
            zoom *= factor
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = zoomMatrix
            // Back at 1x, FIT_CENTER recomputes the fitted matrix, and the next pinch reseeds
            // zoomMatrix from it.
            if (zoom <= 1f) scaleType = ScaleType.FIT_CENTER
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Checked after the detector runs, so a zoom change from this same event already counts.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                last.set(event.x, event.y)
                start.set(last)
            }
            // Skipped during a pinch, so moving two fingers scales without also panning.
            MotionEvent.ACTION_MOVE -> if (zoom > 1f && !scaleDetector.isInProgress) {
                zoomMatrix.postTranslate(event.x - last.x, event.y - last.y)
                imageMatrix = zoomMatrix
                last.set(event.x, event.y)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When a finger lifts, last jumps to a finger that stays down, so the next move
                // does not pan by the gap between the fingers.
                val remaining = if (event.actionIndex == 0) 1 else 0
                last.set(event.getX(remaining), event.getY(remaining))
            }
            // The drag must exceed a quarter of the view's height, using integer division. For
            // example, height 800 needs more than 200 px between down and up.
            MotionEvent.ACTION_UP -> if (zoom <= 1f && abs(event.y - start.y) > height / 4) {
                swipeListener?.onSwipe()
            }
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture.
        return true
    }
}
