/*
 * Binds item search results into entity rows and passes the tapped item to the onClick callback.
 */
package co.teltarex.co.adapter

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Item
import co.teltarex.co.view.entities.row.EntityRow

class SearchResultsItemsAdapter(private val onClick: ((Item) -> Unit)) :
    BaseRecyclerAdapter<Item, ModelAdapterViews.EntityRowItem>(ModelAdapterViews.EntityRowItem::class, { _, _, _ -> }) {

    // Unlike ItemGroupsAdapter, this does not call super.setRowData, so each row gets only the
    // entity binding and click listener set here.
    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.EntityRowItem>, model: Item, pos: Int) {
        (viewHolder.views.entity as EntityRow<Item>).set(model)
        viewHolder.views.rootView.setOnClickListener { onClick(model) }
    }
}
