/*
 * Binds group search results into entity rows and passes the tapped group to the onClick callback.
 */
package co.teltarex.co.adapter

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Group
import co.teltarex.co.view.entities.row.EntityRow

class SearchResultsGroupsAdapter(private val onClick: ((Group) -> Unit)) :
        BaseRecyclerAdapter<Group, ModelAdapterViews.EntityRowGroup>(ModelAdapterViews.EntityRowGroup::class, { _, _, _ -> }) {

    // Unlike ItemGroupsAdapter, this does not call super.setRowData, so each row gets only the
    // entity binding and click listener set here.
    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.EntityRowGroup>, model: Group, pos: Int) {
        (viewHolder.views.entity as EntityRow<Group>).set(model)
        viewHolder.views.rootView.setOnClickListener { onClick(model) }
    }
}
