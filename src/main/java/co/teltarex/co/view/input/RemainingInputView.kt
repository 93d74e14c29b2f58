/*
 * Builds an input on its own remaining-count layout that caps the text length and shows how many
 * characters are still free.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.util.AttributeSet
import android.text.InputFilter
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.afterTextChanged

class RemainingInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : InputView(
    context, attrs, defStyle, defStyleRes, R.layout.view_input_remaining
) {

    /**
     * The counter is set at once from the current text and then refreshed after each edit. For
     * example, a max of 50 with 12 typed shows 38. Assigning filters replaces any filters etInput
     * had before.
     */
    fun setMaxLength(maxLength: Int) {
        etInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<TextView>(R.id.tvRemainingLength).text =
            (maxLength - (etInput.text?.length ?: 0)).toString()
        etInput.afterTextChanged {
            findViewById<TextView>(R.id.tvRemainingLength).text = (maxLength - it.length).toString()
        }
    }

}
