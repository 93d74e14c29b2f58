/*
 * Sets up the shared input view for entering a price. On construction it shows the tvPound label
 * and makes the field accept decimals only, with a "0" hint and text in the price colour. Later,
 * setSize applies one of two preset looks. Each preset resizes the field text, the tvPound text
 * and the vInputRoot height together.
 */
package co.teltarex.co.view.input

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.setInputDecimal
import co.teltarex.co.extension.visibleOrGone

class PriceInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : InputView(context, attrs, defStyle, defStyleRes) {

    init {
        // This runs after the InputView constructor has finished, so etInput and the inflated
        // layout can be reached here.
        setup()
    }

    private fun setup() {
        findViewById<TextView>(R.id.tvPound).visibleOrGone(true)
        etInput.apply {
            hint = "0"
            // The hint and the typed text share one colour, so an empty field reads as a 0 amount
            // in the same colour as an entered value.
            setHintTextColor(colorFromAttrId(R.attr.textColorPrice))
            setTextColor(colorFromAttrId(R.attr.textColorPrice))
            setInputDecimal()
        }
    }

    /**
     * Regular gives 18sp text and a 40.dp root, while Large gives 24sp and 64.dp. Until this is
     * called, the sizes from the layout stay in place.
     */
    fun setSize(size: Size) {
        when (size) {
            Size.Regular -> setSizeRegular()
            Size.Large -> setSizeLarge()
        }
    }

    private fun setSizeRegular() {
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        findViewById<TextView>(R.id.tvPound).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        findViewById<LinearLayout>(R.id.vInputRoot).setHeight(40.dp)
    }

    private fun setSizeLarge() {
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        findViewById<TextView>(R.id.tvPound).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        findViewById<LinearLayout>(R.id.vInputRoot).setHeight(64.dp)
    }

    enum class Size {
        Regular,
        Large
    }

}
