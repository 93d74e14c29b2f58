/*
 * Builds the payment type dialog from the item's online and cash flags, keeps it in the fragment's
 * onlinePaymentDialog field and shows it from the bottom. The fragment itself is the delegate, so
 * payment choices reach the fragment directly and not through a callback object here.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.createUpdatePaymentType
import co.teltarex.co.view.dialogs.showBottom

internal class SetupPaymentClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.onlinePaymentDialog = Dialogs.AddItem.createUpdatePaymentType(
            context = fragment.requireContext(),
            onlinePaymentAccepted = fragment.item.paymentMethodOnline,
            cashPaymentAccepted = fragment.item.paymentMethodCash,
            delegate = fragment,
        )
        // The dismiss listener clears the stored field, so the fragment stops holding the dialog
        // once it closes.
        fragment.onlinePaymentDialog?.setOnDismissListener(SetupPaymentDismiss(this))
        fragment.onlinePaymentDialog?.showBottom()
    }
}
