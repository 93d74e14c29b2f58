/*
 * Opens the title dialog with the item's current title, stores the returned title on the
 * fragment's item, then passes the item to updateItem.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.updateTitle

class AddItemReviewFragmentSetupTitleContainer(val fragment: AddItemReviewFragment) : () -> Unit {
    override fun invoke() {
        Dialogs.AddItem.updateTitle(fragment.requireContext(), title = fragment.item.title) {
            fragment.item.title = it
            fragment.updateItem(fragment.item)
        }
    }
}
