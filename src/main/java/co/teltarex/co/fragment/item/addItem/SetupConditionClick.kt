/*
 * Opens the condition dialog with the item's current condition. SetupConditionSelected receives
 * the choice and reaches the fragment through this object.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updateCondition

internal class SetupConditionClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        Dialogs.AddItem.updateCondition(
            context = fragment.requireContext(),
            condition = fragment.item.condition,
            onUpdated = SetupConditionSelected(this)
        )
    }
}
