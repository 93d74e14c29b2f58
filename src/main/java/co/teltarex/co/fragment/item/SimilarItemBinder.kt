/*
 * Binds one similar item into a recycler cell. It fills the entity view, attaches the favourite
 * check and the click navigation, then sets the cell width.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Item
import co.teltarex.co.utils.ScreenUtils

class SimilarItemBinder(val fragment: ItemDetailFragment) : (BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, Item, Int) -> Unit {

    override fun invoke(view: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, model: Item, position: Int) {
        view.views.entity.set(model)
        view.views.entity.setIsFavouritable(IsFavouritableAction(this))
        view.views.entity.setClickable(SelectSimilarItemAction(this, model))
        view.views.entity.container.apply {
            // Each cell is half the screen width; for example, a screen 1080 px wide gives cells
            // 540 px wide.
            layoutParams.width = ScreenUtils.screenWidth / 2
        }
        // Needed so the new width is applied to the layout.
        view.views.entity.container.requestLayout()
    }
}
