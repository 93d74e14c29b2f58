/*
 * Removes the cached key at this index from the item and rebuilds the photo views.
 */
package co.teltarex.co.fragment.item.addItem

internal class SetupPhotosRemove(private val index: Int, private val fragment: AddItemReviewFragment) : (() -> Unit) {
    override fun invoke() {
        // removeAt shifts the later keys down by one, so the photos must be set up again to match.
        fragment.item.cachedKeys.removeAt(index)
        fragment.setupPhotos()
    }
}
