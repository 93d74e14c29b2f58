/*
 * Binds one Item into a recycled entity box cell: it fills the entity, attaches favourite and
 * click actions that act on the fragment, then resizes the cell's container.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Item
import co.teltarex.co.utils.ScreenUtils

/**
 * Binds an item of the more items adapter in ItemDetailFragment.setupMoreItems
 */
internal class ItemDetailFragmentMoreItemsAdapterBinder (
  private val fragment: ItemDetailFragment
) : (BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, Item, Int) -> Unit {

  override fun invoke(v: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, m: Item, i: Int) {
      v.views.entity.set(m)
      // The login check is handed over as a callable object rather than a precomputed Boolean.
      v.views.entity.setIsFavouritable(ItemDetailFragmentLoginAccessEnabled(fragment))
      v.views.entity.setClickable(ItemDetailFragmentSelectItem(fragment, m))
      // each entry takes half of the screen width
      v.views.entity.container.layoutParams.width = (ScreenUtils.screenWidth/2)
      // Changing layoutParams alone does not remeasure the view. For example, a 1080 px screen
      // gives 540 px per cell, and a 1081 px screen also gives 540 because of integer division.
      v.views.entity.container.requestLayout()
  }

}
