/*
 * Adapts a favourite tap on an item and its image view to the fragment's setAsFavorite, passing
 * both arguments unchanged.
 */
package co.teltarex.co.fragment.feed.search

import android.widget.ImageView
import co.teltarex.co.model.Item

/**
 * Forwards favourite clicks to the fragment.
 */
private class FavouriteClickForwarder(val fragment: SearchResultsFragment) : (Item, ImageView) -> Unit {
    override fun invoke(p1: Item, p2: ImageView) {
        fragment.setAsFavorite(p1, p2)
    }
}
