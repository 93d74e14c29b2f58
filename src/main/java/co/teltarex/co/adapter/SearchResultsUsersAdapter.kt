/*
 * Binds user search results into entity rows and passes the tapped user to the onClick callback.
 */
package co.teltarex.co.adapter

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.User
import co.teltarex.co.view.entities.row.EntityRow

class SearchResultsUsersAdapter(private val onClick: ((User) -> Unit)) :
        BaseRecyclerAdapter<User, ModelAdapterViews.EntityRowUser>(ModelAdapterViews.EntityRowUser::class, { _, _, _ -> }) {

    // Unlike ItemGroupsAdapter, this does not call super.setRowData, so each row gets only the
    // entity binding and click listener set here.
    override fun setRowData(viewHolder: BaseViewHolder<out ModelAdapterViews.EntityRowUser>, model: User, pos: Int) {
        (viewHolder.views.entity as EntityRow<User>).set(model)
        viewHolder.views.rootView.setOnClickListener { onClick(model) }
    }
}
