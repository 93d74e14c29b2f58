/*
 * Opens the description dialog with the item's current text. SetupDescriptionChanged receives the
 * edited text.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.addDescription

internal class SetupDescriptionClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        Dialogs.AddItem.addDescription(
            context = fragment.requireContext(),
            description = fragment.item.description,
            onUpdated = SetupDescriptionChanged(this)
        )
    }
}
