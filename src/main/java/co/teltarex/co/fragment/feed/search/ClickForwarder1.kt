package co.teltarex.co.fragment.feed.search

import co.teltarex.co.model.interfaces.IHasId

/**
 * Forwards entity clicks to the fragment.
 */
private class ClickForwarder1(val fragment: SearchResultsFragment) : (IHasId) -> Unit {
    override fun invoke(p1: IHasId) {
        // Delegates every click, whatever the model type, to the fragment's onClick.
        fragment.onClick(p1)
    }
}
