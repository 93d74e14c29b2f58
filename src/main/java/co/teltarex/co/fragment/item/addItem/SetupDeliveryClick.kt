/*
 * Opens the delivery dialog with the item's postage flag, postage cost and meet-in-person flag.
 * SetupDeliverySelected writes the three answers back onto the item.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updateDeliveryType

internal class SetupDeliveryClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        Dialogs.AddItem.updateDeliveryType(
            context = fragment.requireContext(),
            postage = fragment.item.deliveryMethodPostage,
            deliveryPrice = fragment.item.deliveryMethodPostageCost,
            collection = fragment.item.deliveryMethodMeetInPerson,
            onDone = SetupDeliverySelected(this)
        )
    }
}
