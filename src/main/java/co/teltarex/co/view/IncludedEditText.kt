/*
 * An edit text that saves its state under the same ancestor-id key as the included checkbox, loads
 * its font from assets in every constructor, and can drop focus on the back key.
 */
package co.teltarex.co.view

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

class IncludedEditText : AppCompatEditText, IncludedView {

    constructor(context: Context) : super(context) { init() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    /**
     * Off by default; when it is set, a back key seen before the input method handles it clears
     * focus.
     */
    var clearFocusOnKeyBack = false

    /**
     * Runs from each constructor; createFromAsset throws if the font file is missing from assets,
     * which makes constructing or inflating this view fail.
     */
    private fun init() {
        val ctx = context
        typeface = Typeface.createFromAsset(ctx.assets, "fonts/sofia_pro_regular.otf")
    }

    override val view: View
        get() = this

    override fun dispatchSaveInstanceStateSuper(container: SparseArray<Parcelable>) {
        super.dispatchSaveInstanceState(container)
    }

    override fun dispatchRestoreInstanceStateSuper(container: SparseArray<Parcelable>) {
        super.dispatchRestoreInstanceState(container)
    }

    override fun onSaveInstanceStateThis(): Parcelable? {
        return super.onSaveInstanceState()
    }

    override fun onRestoreInstanceStateThis(state: Parcelable) {
        super.onRestoreInstanceState(state)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchSaveInstanceStateIncluded(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchRestoreInstanceStateIncluded(container)
    }

    /**
     * onKeyPreIme sees the key before the soft keyboard consumes it; focus is cleared on both the
     * down and the up event of the back key, and the event is still passed on so the keyboard
     * handles it as well.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (clearFocusOnKeyBack && keyCode == KeyEvent.KEYCODE_BACK) clearFocus()
        return super.onKeyPreIme(keyCode, event)
    }
}
