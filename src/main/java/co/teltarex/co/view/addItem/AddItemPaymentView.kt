/*
 * Builds a payment step with two checkable rows, online and cash, held by an ItemListController,
 * plus a confirm button. The two flags are the source of truth: their setters push each value into
 * the matching row (online at index 0, cash at index 1, matching the order in which setupOptions
 * adds them) and re-evaluate the confirm button through NewItem.isPaymentValid. Ticking online is
 * routed through the delegate, which may refuse it, while ticking cash sets the flag directly.
 * Confirm hands both flags to the delegate, and both flags survive state saving inside a Bundle.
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
import co.teltarex.co.view.dialogs.Dialogs

import kotlinx.android.synthetic.main.fragment_list_control.view.*

class AddItemPaymentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
): FrameLayout(context, attrs, defStyle, defStyleRes) {

    // Created in setupOptions during init, and the flag setters read it, so those setters can only
    // run after init.
    private lateinit var controller: ItemListController
    // The initial false is written straight to the backing field without running this setter, so
    // it does not touch controller before it exists; index 1 is the cash row because it is the
    // second row added.
    var cashPaymentAccepted: Boolean = false
        set(value) {
            field = value
            (controller.doubleCheckRows[1] as Pair<*, ItemListController.DoubleCheckRowParams>).second.isChecked = value
            controller.updateDoubleCheckRow(1, (controller.doubleCheckRows[1] as Pair<*, ItemListController.DoubleCheckRowParams>).second)
            setConfirmEnabled()
        }
    var onlinePaymentAccepted: Boolean = false
        set(value) {
            field = value
            (controller.doubleCheckRows[0] as Pair<*, ItemListController.DoubleCheckRowParams>).second.isChecked = value
            controller.updateDoubleCheckRow(0, (controller.doubleCheckRows[0] as Pair<*, ItemListController.DoubleCheckRowParams>).second)
            setConfirmEnabled()
        }
    var delegate: AddItemPaymentViewDelegate? = null

    // Inflation has to come first, because setupOptions and setupConfirm look up controlLayout and
    // btnNext from the inflated layout.
    init {
        isSaveEnabled = true
        inflate(context, R.layout.fragment_list_control, this)
        setupOptions()
        setupConfirm()
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putBoolean("onlinePaymentAccepted", onlinePaymentAccepted)
        bundle.putBoolean("cashPaymentAccepted", cashPaymentAccepted)
        bundle.putParcelable("superState", super.onSaveInstanceState())

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var superState = state

        // Only a Bundle written by onSaveInstanceState carries the flags; assigning them runs the
        // setters, so the rows and the confirm button match the restored values, and if no super
        // state was stored an empty Bundle is passed on.
        if (superState is Bundle) {
            onlinePaymentAccepted = superState.getBoolean("onlinePaymentAccepted")
            cashPaymentAccepted = superState.getBoolean("cashPaymentAccepted")

            superState = superState.getParcelable("superState") ?: Bundle()
        }

        super.onRestoreInstanceState(superState)
    }

    fun setupHeader() {
        tvHeader.visibleOrGone(true)
        tvHeader.text = stringFromResId(R.string.add_item_payment_header)
    }

    private fun setupOptions() {
        controller = ItemListController(controlLayout)
        controller.addDoubleCheckRow(
                ItemListController.DoubleCheckRowParams(
                        stringFromResId(R.string.add_item_payment_online_header),
                        stringFromResId(R.string.add_item_payment_online_description),
                        onlinePaymentAccepted,
                        true,
                        ::showPaymentDialog,
                        {
                            // The online flag is not set here; the delegate decides, possibly
                            // after an asynchronous check, and writes onlinePaymentAccepted back.
                            delegate?.onOnlinePaymentChecked(it, this)
                        }
                ),
                ItemListController.Divider.DEFAULT_SPACED
        )
        controller.addDoubleCheckRow(
                ItemListController.DoubleCheckRowParams(
                        stringFromResId(R.string.add_item_payment_cash_header),
                        stringFromResId(R.string.add_item_payment_cash_description),
                        cashPaymentAccepted,
                        true,
                        ::showCashDialog,
                        {
                            cashPaymentAccepted = it
                            setConfirmEnabled()
                        }
                ),
                ItemListController.Divider.NONE
        )
    }

    fun setupHint() {
        vHint.visibleOrGone(true)
        vHint.forPayments()
    }

    private fun setupConfirm() {
        vNext.visibleOrGone(true)
        btnNext.setOnClickListener {
            delegate?.addItemPaymentViewDidConfirm(this, onlinePaymentAccepted, cashPaymentAccepted)
        }
    }

    // Called from both flag setters, so the button follows every change, restores included; note
    // the argument order is cash first, online second.
    private fun setConfirmEnabled() {
        btnNext.setEnabledAnimated(NewItem.isPaymentValid(cashPaymentAccepted, onlinePaymentAccepted))
    }

    var confirmTitle: String
        get() = btnNext.text.toString()
        set(value) {
            btnNext.text = value
        }

  private fun showPaymentDialog() {
    Dialogs.showBottom(
            context,
            stringFromResId(R.string.add_item_payment_online_header),
            stringFromResId(R.string.add_item_payment_online_description_detail))
  }

  private fun showCashDialog() {
    Dialogs.showBottom(
            context,
            stringFromResId(R.string.add_item_payment_cash_header),
            stringFromResId(R.string.add_item_payment_cash_description_detail)
    )
  }
}
