/*
 * Submits the fragment's item to the item service, choosing between editing and adding from the
 * fragment's param. Both paths end by calling finishAsync and reporting the resulting item to the
 * navigable, with each callback wrapped in safeResponse.
 */
package co.teltarex.co.fragment.item.addItem

class AddItemReviewFragmentTryUploadItem(val fragment: AddItemReviewFragment) : () -> Unit {
    override fun invoke() {
        val cachedKeys = fragment.item.cachedKeys
        // param must be set here, and editing also needs existingItem; either being null throws
        // through the double-bang.
        if (fragment.param!!.editing) {
            // Edit case: finish as soon as the edit is done.
            fragment.buildEditedItem()
            fragment.itemService.editItem(fragment.param!!.existingItem!!, cachedKeys, fragment.safeResponse {
                fragment.finishAsync()
                fragment.navigable.addItemReviewFragmentDidComplete(fragment, it)
            })
        } else {
            // Upload item
            fragment.itemService.addItem(fragment.item, fragment.safeResponse { newItemWrapper ->
                // Download the item properly
                fragment.itemService.getItem(newItemWrapper.id, fragment.safeResponse {
                    // Only the id from the add response is used, so the item reported is the one
                    // returned by getItem.
                    fragment.finishAsync()
                    fragment.navigable.addItemReviewFragmentDidComplete(fragment, it)
                })
            })
        }
    }
}
