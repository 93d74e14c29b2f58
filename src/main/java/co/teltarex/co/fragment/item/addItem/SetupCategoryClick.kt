/*
 * Opens the category dialog, seeded with the item's picked category. The choice comes back through
 * SetupCategorySelected, which reaches the fragment through this object.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updateCategory

internal class SetupCategoryClick(internal val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        Dialogs.AddItem.updateCategory(
            context = fragment.requireContext(),
            category = fragment.item.pickedCategory,
            onUpdated = SetupCategorySelected(this)
        )
    }
}
