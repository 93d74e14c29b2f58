/*
 * Shows groups as entity rows. Each group is bound into its row, and the group's id, not the group
 * itself, goes to separate callbacks for a tap on the row and a tap on its menu.
 */
package co.teltarex.co.adapter

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.Group
import co.teltarex.co.view.entities.row.EntityRow

class ItemGroupsAdapter(val groups: List<Group>,
                        private val onMenuClick: ((String) -> Unit),
                        private val onRowClick: ((String) -> Unit)) :
        BaseRecyclerAdapter<Group, ModelAdapterViews.EntityRowGroup>(ModelAdapterViews.EntityRowGroup::class, { _, _, _ -> }, groups) {

    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.EntityRowGroup>, model: Group, pos: Int) {
        super.setRowData(viewHolder, model, pos)
        (viewHolder.views.entity as EntityRow<Group>).set(model)
        viewHolder.views.rootView.setOnClickListener { onRowClick(model.id) }
        viewHolder.views.entity.setMenu {
            onMenuClick(model.id)
        }
    }

    // Caps the list at three rows. Five groups give 3 and two give 2, so groups after the third
    // are never shown.
    override fun getItemCount(): Int = if (groups.size <= 3) groups.size else 3
}
