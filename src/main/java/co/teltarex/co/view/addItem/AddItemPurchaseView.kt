/*
 * Shows two checkable purchase options, accepting offers and buying now, plus a confirm button
 * that hands both choices to onConfirm. The rows live in an ItemListController built over
 * controlLayout. Each row's onCheck writes back to its property, whose setter pushes the value
 * into the controller row by index and re-evaluates the button through NewItem.isPurchaseValid.
 * setupOptions must run before either setter is used, because the setters read the lateinit
 * controller. Both flags are kept across state saving in a Bundle.
 */
package co.teltarex.co.view.addItem

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.NewItem
import co.teltarex.co.view.ItemListController
import kotlinx.android.synthetic.main.fragment_list_control.view.*

class AddItemPurchaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    // Reads and writes the confirm button's label directly, so no separate copy of the title is
    // kept.
    var confirmTitle: String
        get() = btnNext.text.toString()
        set(value) {
            btnNext.text = value
        }
    // Invoked on each confirm click with the current flags; while null, clicks do nothing.
    var onConfirm: ((acceptOffers: Boolean, buyNow: Boolean) -> Unit)? = null

    var acceptOffers: Boolean = true
        set(value) {
            field = value
            // Index 0 is the offers row, because setupOptions adds it first; changing the order of
            // the rows there would make this cast and update hit the wrong row.
            val params = controller.doubleCheckRows[0].second as ItemListController.DoubleCheckRowParams
            params.isChecked = value
            controller.updateDoubleCheckRow(0, params)
            setConfirmEnabled()
        }
    var buyNow: Boolean = true
        set(value) {
            field = value
            // Index 1 is the buy-now row, the second one added in setupOptions.
            val params = controller.doubleCheckRows[1].second as ItemListController.DoubleCheckRowParams
            params.isChecked = value
            controller.updateDoubleCheckRow(1, params)
            setConfirmEnabled()
        }

    private lateinit var controller: ItemListController

    init {
        // Needed for this view's onSaveInstanceState and onRestoreInstanceState to be called;
        // Android also only saves view state when the view has an id.
        isSaveEnabled = true
        inflate(context, R.layout.fragment_list_control, this)

        // Order matters: the controller and its rows must exist before anything sets acceptOffers
        // or buyNow, or the setters fail on the lateinit controller.
        setupOptions()
        setupConfirm()
    }

    private fun setupOptions() {
        controller = ItemListController(controlLayout)
        controller.checkMode = ItemListController.CheckMode.AtLeastOne

        // Initial check states read the backing fields (true by default), so no setter runs here
        // and the button is not re-evaluated.
        controller.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                mainText = stringFromResId(R.string.add_item_purchase_offers_header),
                description = stringFromResId(R.string.add_item_purchase_offers_description),
                isChecked = acceptOffers,
                onCheck = { acceptOffers = it }
            ),
            ItemListController.Divider.DEFAULT_SPACED
        )
        controller.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                mainText = stringFromResId(R.string.add_item_purchase_buy_header),
                description = stringFromResId(R.string.add_item_purchase_buy_description),
                isChecked = buyNow,
                onCheck = { buyNow = it }
            ),
            ItemListController.Divider.NONE
        )
    }

    fun setupHeader() {
        tvHeader.visibleOrGone(true)
        tvHeader.text = stringFromResId(R.string.add_item_purchase_header)
    }

    fun setupHint() {
        vHint.visibleOrGone(true)
        vHint.text = stringFromResId(R.string.add_item_purchase_hint)
    }

    private fun setupConfirm() {
        vNext.visibleOrGone(true)
        // Starts enabled because both flags start true; it is re-checked only when a setter runs.
        btnNext.isEnabled = true
        btnNext.setOnClickListener {
            onConfirm?.invoke(acceptOffers, buyNow)
        }
    }

    private fun setConfirmEnabled() {
        btnNext.setEnabledAnimated(NewItem.isPurchaseValid(acceptOffers, buyNow))
    }

    override fun onSaveInstanceState(): Parcelable {
        return Bundle().also {
            it.putBoolean("acceptOffers", acceptOffers)
            it.putBoolean("buyNow", buyNow)
            it.putParcelable("superState", super.onSaveInstanceState())
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var superState: Parcelable? = state

        if (state is Bundle) {
            // A missing key reads as false; each setter then updates its row and the button state.
            acceptOffers = state.getBoolean("acceptOffers")
            buyNow = state.getBoolean("buyNow")
            // Falls back to an empty Bundle when no super state was stored.
            superState = state.getParcelable("superState") ?: Bundle()
        }

        super.onRestoreInstanceState(superState)
    }

}
