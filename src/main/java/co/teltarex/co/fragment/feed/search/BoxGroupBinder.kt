/*
 * Fills a group box view holder from a search result and sends taps on it to the fragment's
 * onClick handler.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Group
import co.teltarex.co.model.interfaces.IHasId

/**
 * Binds the group box to the recycler view.
 */
private class BoxGroupBinder(val fragment: SearchResultsFragment) : (BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxGroup>, IHasId, Int) -> Unit {
    override fun invoke(v: BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxGroup>, m: IHasId, i: Int) {
        // The cast throws ClassCastException for any model that is not a Group.
        v.views.entity.set(m as Group)
        v.views.entity.setClickable { fragment.onClick(m) }
    }
}
