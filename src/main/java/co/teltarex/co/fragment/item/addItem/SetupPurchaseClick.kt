package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updatePurchaseType

internal class SetupPurchaseClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        // Opens the picker with the item's current purchase flags, which SetupPurchaseSelected
        // then applies.
        Dialogs.AddItem.updatePurchaseType(
            context = fragment.requireContext(),
            acceptOffers = fragment.item.purchaseMethodAcceptOffers,
            buyNow = fragment.item.purchaseMethodBuyNow,
            onDone = SetupPurchaseSelected(this)
        )
    }
}
