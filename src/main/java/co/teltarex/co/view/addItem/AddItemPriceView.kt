/*
 * Collects an item's price from a text input and a free checkbox, keeping the two mutually
 * exclusive. The price and isFree setters mirror each value into its widget and clear the other
 * one, while the input and checkbox listeners write back into those setters. Equality guards in
 * each setter stop this round trip from looping. Every change re-evaluates whether the next button
 * is enabled, and pressing it reports the price.
 */
package co.teltarex.co.view.addItem

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.NewItem
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.HintBubbleView
import co.teltarex.co.view.input.PriceInputView

class AddItemPriceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Example: typing 12 sets price to 12.0, which unchecks the box through isFree; the input
     * already parses to 12.0, so its text is not rewritten.
     */
    var price: Double? = null
        set(value) {
            // Stops the echo when setText or the checkbox listener calls back into these setters.
            if (field == value) {
                return
            }
            field = value
            if (value != null) {
                isFree = false
            }
            // Rewrites the input only when its parsed value differs, for example after price is
            // set from code or cleared by isFree.
            val priceFromInput = findViewById<PriceInputView>(R.id.vPrice).etInput.text.toString().toDoubleOrNull()
            if (price != priceFromInput) {
                findViewById<PriceInputView>(R.id.vPrice).etInput.setText(ItemUtils.formatPrice(price, false, false, false))
            }
            setButtonEnabled()
        }

    var isFree = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Checking free clears price, which in turn rewrites the input text through
            // formatPrice.
            if (value) {
                price = null
            }
            // Syncs the box when isFree is set from code; when the change came from the box
            // itself, the values already match.
            if (findViewById<CheckBox>(R.id.checkBox).isChecked != isFree) {
                findViewById<CheckBox>(R.id.checkBox).isChecked = isFree
            }
            setButtonEnabled()
        }

    var onConfirm: (price: Double) -> Unit = {}

    init {
        inflate(context, R.layout.view_add_item_price, this)
        findViewById<PriceInputView>(R.id.vPrice).setSize(PriceInputView.Size.Large)
        findViewById<PriceInputView>(R.id.vPrice).setOnTextChanged { price = it.toDoubleOrNull() }
        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked -> isFree = isChecked }
        // Runs on taps after the checked state has flipped: checking hides the keyboard if the
        // input has focus, and unchecking opens it for typing a price.
        findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                if (findViewById<PriceInputView>(R.id.vPrice).etInput.hasFocus()) {
                    findViewById<PriceInputView>(R.id.vPrice).etInput.hideKeyboard()
                }
            } else {
                findViewById<PriceInputView>(R.id.vPrice).etInput.showKeyboard()
            }
        }
        // A free item or an empty or unparsable input confirms with 0.0; whether the button is
        // enabled is decided separately by setButtonEnabled.
        findViewById<Button>(R.id.btnNext).setOnClickListener { onConfirm(price ?: 0.0) }
        findViewById<TextView>(R.id.tvFree).setTextColor(R.attr.textColorSecondary.colorFromAttrId())
        findViewById<TextView>(R.id.tvFree).setFont(R.font.sofia_pro_light)
    }

    fun setupHint() {
        findViewById<HintBubbleView>(R.id.vHint).visibleOrGone(true)
        findViewById<HintBubbleView>(R.id.vHint).text = R.string.add_item_price_hint.stringFromResId()
    }

    fun setConfirmText(text: String) {
        findViewById<Button>(R.id.btnNext).text = text
    }

    private fun setButtonEnabled() {
        // Called from both setters after every real change, so the button follows
        // NewItem.isPriceValid for the current price and free state.
        findViewById<Button>(R.id.btnNext).setEnabledAnimated(NewItem.isPriceValid(price, isFree))
    }
}
