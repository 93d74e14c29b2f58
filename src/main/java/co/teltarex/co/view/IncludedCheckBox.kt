/*
 * A checkbox whose saved state is keyed by its chain of ancestor ids rather than by its own id, so
 * a layout included several times keeps a separate state for each copy. Both dispatch overrides
 * route to the IncludedView defaults, and the Super and This methods give those defaults a way to
 * reach the base-class versions, which an interface cannot call directly.
 */
package co.teltarex.co.view

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox

class IncludedCheckBox : AppCompatCheckBox, IncludedView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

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

    /**
     * Super is not called here; the base dispatch runs only as a fallback when the included logic
     * throws.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchSaveInstanceStateIncluded(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchRestoreInstanceStateIncluded(container)
    }
}
