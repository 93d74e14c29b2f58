/*
 * Asks the navigable to add an image for one photo slot and passes the gallery hint text from
 * resources.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.view.addItem.AddItemPhotosView

internal class SetupPhotosAddImage(private val index: Int, private val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        val message = R.string.add_item_gallery_hint_bubble_text.stringFromResId()
        // requireView throws if the fragment's view has not been created yet.
        val photos = fragment.requireView().findViewById<AddItemPhotosView>(R.id.vAddItemPhotos)
        // The slot is counted from the end. For example, with 5 photo views and index 1, the
        // position is 4.
        val position = photos.ivPhotos.size - index
        fragment.navigable.addItemReviewFragmentAddImage(fragment, position, message)
    }
}
