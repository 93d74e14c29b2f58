/*
 * Asks the navigable to edit the image at this slot, with the gallery hint text.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId

internal class SetupPhotosEditImage(private val index: Int, private val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        val message = R.string.add_item_gallery_hint_bubble_text.stringFromResId()
        // The index is passed unchanged here; the add handler counts from the end instead.
        fragment.navigable.addItemReviewFragmentEditImage(fragment, index, 1, message)
    }
}
