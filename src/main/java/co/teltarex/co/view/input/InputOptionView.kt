/*
 * Turns the input into a non-typeable, clickable option field whose trailing icon is a down arrow
 * that always stays visible.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.visibleOrGone

open class InputOptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    layoutRes: Int = R.layout.view_input
) : InputView(context, attrs, defStyleAttr, defStyleRes, layoutRes) {

    init {
        setup()
    }

    private fun setup() {
        etInput.apply {
            isFocusable = false
            isClickable = true
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }

        ivClear.apply {
            setImageResource(R.drawable.ic_arrow_down)
            // This runs after the base init attached the clear listener, so making the icon
            // non-clickable keeps taps on it from clearing the text.
            isClickable = false
            setPadding(2.dp, 0, 2.dp, 0)
        }
    }

    override fun updateClearButtonVisibility() {
        ivClear.visibleOrGone(true)
    }
}
