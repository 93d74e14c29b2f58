/*
 * Fills an item box view holder from a search result, sends taps to the fragment's onClick and
 * gives the entity the fragment's login-access check as its favouritable lambda.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Item
import co.teltarex.co.model.interfaces.IHasId

/**
 * Binds the box item to the recycler view.
 */
private class BoxItemBinder(val fragment: SearchResultsFragment) : (BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxItem>, IHasId, Int) -> Unit {
    override fun invoke(v: BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityBoxItem>, m: IHasId, i: Int) {
        // The cast throws ClassCastException for any model that is not an Item.
        v.views.entity.set(m as Item)
        v.views.entity.setClickable { fragment.onClick(m) }
        v.views.entity.setIsFavouritable { fragment.navigable.isRequiredUserLoginAccessEnabled() }
    }
}
