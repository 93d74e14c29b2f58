package co.teltarex.co.fragment.feed.search

import co.teltarex.co.model.interfaces.IHasId

/**
 * Forwards entity clicks to the fragment.
 */
private class ClickForwarder2(val fragment: SearchResultsFragment) : (IHasId) -> Unit {
    override fun invoke(p1: IHasId) {
        // Same behaviour as ClickForwarder1; any IHasId goes to fragment.onClick.
        fragment.onClick(p1)
    }
}
