package co.teltarex.co.fragment.feed.search

import android.widget.ImageView
import co.teltarex.co.model.Item
import co.teltarex.co.net.ApiError

/**
 * Updates the image's state (favorite or not favorited state).
 *
 * @param imageView The image view used to display the item's favorite state.
 * @param item The item to update the state on.
 */
private class FavouriteImageUpdater(val imageView: ImageView, val item: Item) : (ApiError) -> Unit {
    /**
     * Ignores the error's content and re-syncs the view from item.isFavourite, whatever state the
     * item now holds.
     */
    override fun invoke(p1: ApiError) {
        // Update selection
        imageView.isSelected = item.isFavourite
    }
}
