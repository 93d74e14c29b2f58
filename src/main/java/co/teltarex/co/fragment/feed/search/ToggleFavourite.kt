/*
 * Flips the item's favourite flag on each call, so two calls restore it, e.g. false, true, false.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.model.Item

/**
 * Toggles the item's favourite state.
 */
private class ToggleFavourite(val item: Item) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        item.isFavourite = !item.isFavourite
    }
}
