/*
 * Shows a delivery step where the user turns postage and collection on or off and types a postage
 * price. The confirm button is enabled only while NewItem.isDeliveryValid accepts the choice. The
 * setters of postage, collection and deliveryPrice each update the inflated layout and re-check
 * the button, and row clicks, checkbox clicks and price edits all go through those setters.
 * Pressing the button passes the current values to onConfirm. The three values are saved to a
 * Bundle that wraps the superclass state and are restored from it.
 */
package co.teltarex.co.view.addItem

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.NewItem
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.IncludedCheckBox
import kotlinx.android.synthetic.main.view_add_item_delivery.view.*

class AddItemDeliveryView: FrameLayout {
    // Holds the layout inflated into this frame, which init sets before anything else runs.
    private lateinit var inflatedView: View

    var postage = false
        set(value) {
            field = value
            // The field is assigned first, so the deliveryPrice setter already sees postage as
            // false and clears both the price and the input.
            if (!value) deliveryPrice = null

            // Update UI
            vCost.visibleOrGone(value)
            findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = postage
            setConfirmEnabled()
        }

    var collection = false
        set(value) {
            field = value

            // Update UI
            vCollection.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = value
            setConfirmEnabled()
        }

    var deliveryPrice: Double? = null
        set(value) {
            // A price is kept only while postage is on; for example, 4.0 set while postage is
            // false is stored as null.
            field = if (postage) value else null
            val input = vPricePostage.etInput

            // Update UI
            if (field == null) {
                // The input is cleared only when it has text, which avoids a needless setText that
                // would fire the text listener again.
                if (input.text.toString().isNotEmpty()) input.setText("")
            } else if (field != input.text.toString().toDoubleOrNull()) input.setText(ItemUtils.formatPrice(deliveryPrice, false, false))

            setConfirmEnabled()
        }

    // Receives postage, price and collection in that order when the confirm button is pressed.
    var onConfirm: ((postage: Boolean, deliveryPrice: Double?, collection: Boolean) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Needed for the framework to call onSaveInstanceState on this view.
        isSaveEnabled = true
        // Inflating must come before setupOptions and setupConfirm, because the synthetic view
        // references they use resolve inside this layout.
        inflatedView = inflate(context, R.layout.view_add_item_delivery, this)
        setupOptions()
        setupConfirm()
        setConfirmEnabled()
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putBoolean(KEY_POSTAGE, postage)
            putBoolean(KEY_COLLECTION, collection)
            putString(KEY_DELIVERY_PRICE, deliveryPrice?.toString())
            putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        }
    }

    override fun onRestoreInstanceState(s: Parcelable) {
        var state: Parcelable = s
        if (state is Bundle) {
            // Postage is restored before the price because the deliveryPrice setter throws away
            // any value while postage is false.
            postage = state.getBoolean(KEY_POSTAGE)
            collection = state.getBoolean(KEY_COLLECTION)
            deliveryPrice = state.getString(KEY_DELIVERY_PRICE)?.toDoubleOrNull()
            // The superclass state is unwrapped, with an empty Bundle used when none was saved.
            state = state.getParcelable(KEY_SUPER_STATE) ?: Bundle()
        }

        super.onRestoreInstanceState(state)
    }

    // The header stays in its layout state until a caller invokes this.
    fun setupHeader() {
        tvHeader.visibleOrGone(true)
        tvHeader.text = R.string.add_item_delivery_title.stringFromResId()
    }

    private fun setupOptions() {
        vPostage.findViewById<TextView>(R.id.tvTitle).text = R.string.add_item_delivery_postage_title.stringFromResId()
        vPostage.findViewById<TextView>(R.id.tvDescription).text = R.string.add_item_delivery_postage_description.stringFromResId()

        vCost.findViewById<TextView>(R.id.tvTitle).text = R.string.add_item_delivery_postage_cost_title.stringFromResId()
        vCost.findViewById<TextView>(R.id.tvDescription).text = R.string.add_item_delivery_postage_cost_description.stringFromResId()

        vCollection.findViewById<TextView>(R.id.tvTitle).text = R.string.add_item_delivery_collection_title.stringFromResId()
        vCollection.findViewById<TextView>(R.id.tvDescription).text = R.string.add_item_delivery_collection_description.stringFromResId()

        // Restore state
        vPostage.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = postage
        vCost.visibleOrGone(collection)
        vPricePostage.etInput.setText(deliveryPrice?.toString())
        vCollection.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = collection

        // Set listeners
        vPostage.setOnClickListener { postage = !postage }
        // Both the row and its checkbox toggle the value, so a tap on either one gives the same
        // result.
        vPostage.findViewById<IncludedCheckBox>(R.id.checkBox).setOnClickListener { postage = !postage }

        vCost.setOnClickListener {  } // no-op listener

        vCollection.setOnClickListener { collection = !collection }
        vCollection.findViewById<IncludedCheckBox>(R.id.checkBox).setOnClickListener { collection = !collection }

        vPricePostage.setOnTextChanged {
            // Empty or unparsable text becomes null, which usually leaves the confirm button
            // disabled while postage is on.
            deliveryPrice = it.toDoubleOrNull()
        }
    }

    private fun setConfirmEnabled() {
        btnNext.setEnabledAnimated(NewItem.isDeliveryValid(collection, postage, deliveryPrice))
    }

    private fun setupConfirm() {
        btnNext.setOnClickListener {
            onConfirm?.invoke(
                postage,
                deliveryPrice,
                collection
            )
        }
    }

    // Reads and writes the confirm button's label directly, so it has no separate stored state.
    var confirmTitle: String
        get() = btnNext.text.toString()
        set(value) {
            btnNext.text = value
        }

    companion object {
        private const val KEY_SUPER_STATE = "superState"
        private const val KEY_POSTAGE = "postage"
        private const val KEY_COLLECTION = "collection"
        private const val KEY_DELIVERY_PRICE = "deliveryPrice"
    }
}
