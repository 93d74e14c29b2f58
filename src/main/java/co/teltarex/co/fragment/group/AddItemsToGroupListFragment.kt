/*
 * Shows a paged, multi-select list of the user's items that can still be added to a given group.
 * The service fetches each page by group id and skip/limit. Selected item ids live in selectedIds
 * and are kept across recreation under the bundle key "selectedIds". Row taps go through
 * onRowSelect. Every selection change redraws the rows and fires selectionChanged, which the
 * owning screen uses to enable its confirm button.
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import kotlinx.android.parcel.Parcelize

class AddItemsToGroupListFragment : BaseListFragment<Item, ModelAdapterViews.EntitySelectableItem, AddItemsToGroupListFragment.Navigable, AddItemsToGroupListFragment.Param>(), ISelect {

    private val groupService: IGroupService = Service.get(IGroupService::class.java)

    override var updateToolbarOnViewCreated = false

    override val viewClass
        get() = ModelAdapterViews.EntitySelectableItem::class

    override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
        R.string.empty_data_header_no_items.stringFromResId(),
        R.string.empty_data_description_no_items.stringFromResId(),
        buttonText = R.string.add_item.stringFromResId(),
        buttonAction = { navigable.addItemsToGroupListFragmentOnAddItem(this) }
    )

    /**
     * The owner sets this callback; while it is null, selection changes only refresh the list.
     */
    var selectionChanged: (() -> Unit)? = null

    override val selectedIds = arrayListOf<String>()
    override val selection = ISelect.Selection.MULTIPLE

    override fun onSelectionChanged() {
        // Redrawing every row lets each row read isSelected again, so the marks always match
        // selectedIds.
        recyclerViewManager?.notifyDataSetChanged()
        selectionChanged?.invoke()
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableItem>, model: Item, position: Int) {
        // An item without a location is shown with an empty string as its second value.
        viewHolder.views.entity.set(model, model.location?.name ?: "")
        viewHolder.views.entity.setSelectable(isSelected(model.id), { onRowSelect(model.id) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The restore happens in onCreate, before any rows bind, so the first drawn rows already
        // show the saved selection.
        savedInstanceState?.getStringArray("selectedIds")?.let { selectedIds.addAll(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Item>>) {
        // The service takes the response before limit, unlike the order of this method's own
        // parameters.
        groupService.getMyItemsToAdd((param as Param).groupId, skip, response, limit)
    }

    @Parcelize
    data class Param(val groupId: String) : Parcelable

    interface Navigable : INavigable {
        fun addItemsToGroupListFragmentOnAddItem(addItemsToGroupListFragment: AddItemsToGroupListFragment)
    }

}
