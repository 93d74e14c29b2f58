/*
 * Opens the purchase-type dialog seeded with the item's current accept-offers and buy-now flags.
 * On confirmation, it writes both returned flags back onto the fragment's item and passes that
 * item to updateItem.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updatePurchaseType

class AddItemReviewFragmentSetupPurchaseContainer(private val fragment: AddItemReviewFragment) : () -> Unit {
    override operator fun invoke() {
        Dialogs.AddItem.updatePurchaseType(fragment.requireContext(), fragment.item.purchaseMethodAcceptOffers, fragment.item.purchaseMethodBuyNow, onDone = { acceptOffers, buyNow ->
            fragment.item.purchaseMethodAcceptOffers = acceptOffers
            fragment.item.purchaseMethodBuyNow = buyNow
            fragment.updateItem(fragment.item)
        })
    }
}
