/*
 * Shows a full-screen coach mark over the activity: a dimmed layer with a clear cut-out over one
 * target view, plus an optional tooltip title anchored to that view. Instances come only from
 * Builder, which copies its settings into the private fields before the view is attached. show()
 * adds the overlay to the activity's decor view, fades it in and opens the tooltip. A tap anywhere
 * calls dismiss(), which detaches both and runs the dismiss callback. The cut-out rectangle is
 * refreshed from the target's screen position on each global layout and read in onDraw.
 */
package co.teltarex.co.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.withAlpha

import com.github.florent37.viewtooltip.ViewTooltip

class CoachMarkView private constructor(context: Context, private val target: View) : FrameLayout(context) {
    /**
     * Side of the target that the tooltip title appears on, mapped one to one onto ViewTooltip
     * positions.
     */
    enum class TitlePosition {
        Top, Bottom;

        fun toViewTooltipPosition() = when (this) {
            Top -> ViewTooltip.Position.TOP
            Bottom -> ViewTooltip.Position.BOTTOM
        }
    }
    private val emptyPaint = Paint()
    private val paint = Paint()
    private val targetPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Target bounds in screen pixels; null until the first global layout, and onDraw needs it set.
     */
    private var rect: RectF? = null
    private val animationDuration = 400
    private val xfermodeClear: Xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var title: String? = null
    private var titlePosition = TitlePosition.Top
    private var tooltipView: ViewTooltip.TooltipView? = null
    private var isShowing = false
    private var circleCorners = false
    private var onDismiss: ((View) -> Unit)? = null

    init {
        // ViewGroups skip onDraw by default, so without this the dim layer and cut-out would never
        // be painted.
        setWillNotDraw(false)
        // Runs on every layout pass, so the hole follows the target if it moves; screen
        // coordinates line up with the overlay only while the overlay's origin is the screen's
        // origin.
        viewTreeObserver.addOnGlobalLayoutListener {
            val location = IntArray(2)
            target.getLocationOnScreen(location)
            rect = RectF(location[0].toFloat(), location[1].toFloat(), (location[0] + target.width).toFloat(), (location[1] + target.height).toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing into a separate bitmap lets CLEAR erase only the overlay's own pixels, leaving
        // transparent pixels that show the screen beneath when the bitmap is drawn onto the view's
        // canvas.
        val bitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)

        // The theme's bgColorDark is passed through withAlpha(0.3f) before being painted over the
        // whole canvas.
        paint.color = colorFromAttrId(R.attr.bgColorDark).withAlpha(0.3f)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        c.drawRect(canvas.clipBounds, paint)

        // Punch a transparent hole over the target view
        targetPaint.xfermode = xfermodeClear
        targetPaint.isAntiAlias = true
        // With circleCorners the radius equals the target height, e.g. 48 for a 48 px tall target,
        // which rounds both ends fully; otherwise corners stay square.
        val corners = if (circleCorners) rect!!.height() else 0f
        c.drawRoundRect(rect!!, corners, corners, targetPaint)

        canvas.drawBitmap(bitmap, 0f, 0f, emptyPaint)
    }

    /**
     * The context must be an AppCompatActivity, otherwise the cast here and in dismiss throws.
     */
    fun show() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Being clickable makes the overlay take every touch, so views beneath cannot be tapped
        // while it shows.
        isClickable = true
        setOnClickListener { dismiss() }
        ((context as AppCompatActivity).window.decorView as ViewGroup).addView(this)
        val anim = AlphaAnimation(0f, 1f)
        anim.duration = animationDuration.toLong()
        anim.fillAfter = true
        startAnimation(anim)
        isShowing = true

        // The tooltip is created only when a title was set; auto-hide and tap-to-hide are off, so
        // it stays until dismiss() removes it.
        title?.let { tooltipText ->
            tooltipView = ViewTooltip.on(target)
                .autoHide(false, 0)
                .clickToHide(false)
                .corner(100)
                .position(titlePosition.toViewTooltipPosition())
                .color(colorFromAttrId(R.attr.colorSecondary))
                .textColor(colorFromAttrId(R.attr.colorOnSecondary))
                .textSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                .text(tooltipText)
                .distanceWithView(getDp(8))
                .show()
        }
    }

    /**
     * Detaches the overlay and tooltip, then passes the overlay to the callback; tooltipView stays
     * null when no title was given, so its remove call is skipped.
     */
    fun dismiss() {
        val anim = AlphaAnimation(1f, 0f)
        anim.duration = animationDuration.toLong()
        anim.fillAfter = true
        startAnimation(anim)
        ((context as AppCompatActivity).window.decorView as ViewGroup).removeView(this)
        isShowing = false

        tooltipView?.remove()
        onDismiss?.invoke(this)
    }

    /**
     * Collects optional settings; each setter returns the same Builder for chaining, and the
     * defaults are no title, title on top and square corners.
     */
    class Builder(private val context: Context, private val targetView: View) {
        private var title: String? = null
        private var onDismiss: ((View) -> Unit)? = null
        private var titlePosition = TitlePosition.Top
        private var circleCorners = false

        fun setCircleCorners(circleCorners: Boolean): Builder {
            this.circleCorners = circleCorners
            return this
        }

        fun setOnDismiss(onDismiss: (View) -> Unit): Builder {
            this.onDismiss = onDismiss
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitlePosition(titlePosition: TitlePosition): Builder {
            this.titlePosition = titlePosition
            return this
        }

        /**
         * Copies the settings into a new view without attaching it; call show() on the result to
         * display it.
         */
        fun build() = CoachMarkView(context, targetView).apply {
            this.title = this@Builder.title
            this.onDismiss = this@Builder.onDismiss
            this.circleCorners = this@Builder.circleCorners
            this.titlePosition = this@Builder.titlePosition
        }
    }
}
