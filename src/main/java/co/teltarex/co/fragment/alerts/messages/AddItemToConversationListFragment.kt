/*
 * Shows a user's items, fetched page by page from the user service, as rows the user can select,
 * and keeps the chosen ids when the fragment is recreated. Param supplies the user id and the page
 * header. getRemoteData fetches each page, setRowData binds each item and routes taps to
 * onRowSelect, and onSelectionChanged redraws the rows and then calls the optional
 * selectionChanged callback. The empty state depends on whether the listed user is the signed-in
 * user, and only then offers a button that is handed to the Navigable host.
 */
package co.teltarex.co.fragment.alerts.messages

import android.os.Bundle
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.entities.row.EntityRow
import kotlinx.android.parcel.Parcelize

class AddItemToConversationListFragment : BaseListFragment<Item, ModelAdapterViews.EntitySelectableItem, INavigable, AddItemToConversationListFragment.Param>(), IPage, ISelect {

    interface Navigable : INavigable {
        fun addItemToConversationListFragmentAddItem(fragment: AddItemToConversationListFragment)
    }

    @Parcelize
    data class Param(
        val userId: String,
        val header: String
    ) : Parcelable

    /**
     * The header from Param becomes the page title, and lazy defers reading param until first
     * access instead of reading it at construction.
     */
    override val pageParams by lazy { PageParams (this, (param as Param).header) }

    private val userService by lazy { Service.get(IUserService::class.java) }
    private val userManager = Manager.get(IUserManager::class.java)

    override val viewClass get() = ModelAdapterViews.EntitySelectableItem::class
    /**
     * Passes skip and limit straight through for the Param user, and results come back through
     * response.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Item>>) { userService.getItems((param as Param).userId, skip, response, false, limit) }
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntitySelectableItem>, model: Item, position: Int) {
        (viewHolder.views.entity as EntityRow<Item>).set(model)
        // The selected state is read again from selectedIds on every bind, so the
        // notifyDataSetChanged in onSelectionChanged is what refreshes each row's selection.
        viewHolder.views.entity.setSelectable(isSelected(model.id)) {
            onRowSelect(model.id)
        }
    }

    override val emptyDataViewConfiguration get() = getEmptyDataConfig()
    private fun getEmptyDataConfig(): EmptyDataViewConfiguration {
        // If the signed-in id equals the Param id, the "your" strings and a button are shown;
        // otherwise the "their" strings are shown, button is null and buttonAction does nothing.
        val isCurrentUser = userManager.userId == (param as Param).userId
        val header = if (isCurrentUser) R.string.message_add_item_empty_your_header else R.string.message_add_item_empty_their_header
        val description = if (isCurrentUser) R.string.message_add_item_empty_your_description else R.string.message_add_item_empty_their_description
        val button = if (isCurrentUser) R.string.message_add_item_empty_your_button.stringFromResId() else null
        // Only the owner of the list can add items from the empty state
        val buttonAction = {
            if (isCurrentUser) (navigable as Navigable).addItemToConversationListFragmentAddItem(this)
        }
        return EmptyDataViewConfiguration(
            header.stringFromResId(),
            description.stringFromResId(),
            button,
            buttonAction
        )
    }

    override val selection = ISelect.Selection.MAX_ONE
    /**
     * Ids are restored in onCreate and saved in onSaveInstanceState under the key "selectedIds".
     */
    override val selectedIds = mutableListOf<String>()
    /**
     * Outside code can set this, and it runs after the rows have been refreshed.
     */
    var selectionChanged: ((() -> Unit)?) = null
    override fun onSelectionChanged() {
        recyclerViewManager?.notifyDataSetChanged()
        selectionChanged?.invoke()
    }
    override var updateToolbarOnViewCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the bundle is null and the list stays empty.
        savedInstanceState?.let { it.getStringArray("selectedIds")?.let { selectedIds.addAll(it) } }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        super.onSaveInstanceState(outState)
    }
}
