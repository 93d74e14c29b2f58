package co.teltarex.co.fragment.feed.search

import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.view.RecyclerViewManager

/**
 * Reference to the fragment's recycler view manager property.
 */
private class ManagerInitializedProperty(val fragment: SearchResultsFragment) {
    /**
     * Reads and writes go straight to the fragment; nothing is stored here.
     */
    fun get() = fragment.recyclerViewManager
    fun set(value: RecyclerViewManager<IHasId, *>) { fragment.recyclerViewManager = value }
}
