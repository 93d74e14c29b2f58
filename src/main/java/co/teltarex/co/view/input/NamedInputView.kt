/*
 * Editable input inflated from the named layout instead of the default one, exposing the header
 * text view for callers to fill.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import co.teltarex.co.R

class NamedInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : InputView(context, attrs, defStyleAttr, defStyleRes, R.layout.view_input_named) {

    val tvHeader
        get() = view.findViewById<TextView>(R.id.tvHeader)
}
