/*
 * Opens the price dialog with the item's current price. SetupPriceChanged applies the result.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updatePrice

internal class SetupPriceClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        Dialogs.AddItem.updatePrice(
            context = fragment.requireContext(),
            price = fragment.item.price,
            onDone = SetupPriceChanged(this)
        )
    }
}
