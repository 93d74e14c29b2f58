/*
 * Lists users that can be messaged, loaded page by page from the message service, and lets one of
 * them be selected. The selection lives in selectedIds and is carried across recreation through
 * the saved-state bundle. The selection rules come from the ISelect defaults. Each change redraws
 * the rows and fires selectionChanged so the hosting screen can react.
 */
package co.teltarex.co.fragment.alerts.messages

import android.os.Bundle
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IMessageService

class NewMessageListFragment : BaseListFragment<User, ModelAdapterViews.EntitySelectableUser, NewMessageListFragment.Navigable, Unit>(), ISelect {
    override val selectedIds: MutableList<String> = mutableListOf()
    override val selection = ISelect.Selection.SINGLE
    override var updateToolbarOnViewCreated: Boolean = false
    override val viewClass = ModelAdapterViews.EntitySelectableUser::class
    private val messageService = Service.get<IMessageService>()
    /**
     * Assigned by the hosting screen; while it is null, selection changes only redraw the rows.
     */
    var selectionChanged: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the ids written by onSaveInstanceState under the same key. On a first launch
        // the bundle is null and the list starts empty.
        savedInstanceState?.getStringArray("selectedIds")?.let {
            selectedIds.addAll(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableUser>, model: User, position: Int) {
        viewHolder.views.entity.set(model)
        // The row's selected look comes from isSelected and each tap routes to onRowSelect, so
        // every rebind reflects the current selectedIds.
        viewHolder.views.entity.setSelectable(isSelected(model.id)) { onRowSelect(model.id) }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<User>>) {
        messageService.getNewChatUsers(skip, limit, response)
    }

    override fun onRowSelect(id: String) {
        // This and the next three overrides call the ISelect default implementations through the
        // explicit super<ISelect> qualifier.
        super<ISelect>.onRowSelect(id)
    }

    override fun isSelected(id: String): Boolean {
        return super<ISelect>.isSelected(id)
    }

    override fun onWillDeselect(id: String) {
        super<ISelect>.onWillDeselect(id)
    }

    override fun onWillSelect(id: String) {
        super<ISelect>.onWillSelect(id)
    }

    override val emptyDataViewConfiguration get() = EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.messages_new_empty_header),
        descriptionText = stringFromResId(R.string.messages_new_empty_description))

    override fun onSelectionChanged() {
        // All rows are redrawn, so with single selection the previously marked row loses its mark
        // along with the newly tapped one.
        recyclerViewManager?.notifyDataSetChanged()
        selectionChanged?.invoke()
    }

    interface Navigable : INavigable
}
