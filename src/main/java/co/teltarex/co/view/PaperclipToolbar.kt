/*
 * A Toolbar whose own touch handling never runs; ignoreClicks only decides whether a touch is
 * reported as consumed.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar

class PaperclipToolbar : Toolbar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Set to true to prevent this Toolbar from handling touch events
     */
    var ignoreClicks = false

    /**
     * Returning true while ignoreClicks is false consumes the touch, so views beneath the toolbar
     * do not get it.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return ignoreClicks.not()
    }
}
