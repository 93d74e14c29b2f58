/*
 * Callbacks the payment view uses to report confirmation and to request account creation, with a
 * default onOnlinePaymentChecked that enables online payment only after confirming that a payment
 * account exists.
 */
package co.teltarex.co.view.addItem

import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.utils.PaymentUtils

interface AddItemPaymentViewDelegate: AsyncHandleable {
    fun addItemPaymentViewDidConfirm(
      view: AddItemPaymentView,
      onlinePaymentAccepted: Boolean,
      cashPaymentAccepted: Boolean
    )
    fun addItemPaymentViewCreateAccount(view: AddItemPaymentView)
    fun onOnlinePaymentChecked(checked: Boolean, vAddItemPayment: AddItemPaymentView) {
        // Unchecking takes effect at once; a check is applied only after the async result, and
        // without an account the tick is undone and account creation is requested.
        if (!checked) {
            vAddItemPayment.onlinePaymentAccepted = false
            return
        }

        PaymentUtils.hasPaymentAccountAsync(this) { hasPayment ->
            if (hasPayment) {
                vAddItemPayment.onlinePaymentAccepted = true
            } else {
                vAddItemPayment.onlinePaymentAccepted = false
                addItemPaymentViewCreateAccount(vAddItemPayment)
            }
        }
    }
}
