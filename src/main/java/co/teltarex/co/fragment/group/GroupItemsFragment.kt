/*
 * Shows the items of one group as a paged list tab inside the group detail screen, loading each
 * page from the group service for the group id in `Param`. Each row is bound to an `EntityBoxItem`
 * view, and row taps and the add action go out through `Navigable` callbacks carrying this
 * fragment and the group or item id. When `canLoadData()` is false, the list gets an empty page
 * instead of a network call.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ItemEntityListFragment
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.Item
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import kotlinx.android.parcel.Parcelize

class GroupItemsFragment : ItemEntityListFragment<GroupItemsFragment.Navigable, GroupItemsFragment.Param>(), GroupDetailFragment.IGroupPage {

    override val pageParams = PageParams(this, stringFromResId(R.string.tab_title_items))
    private val groupService = Service.get(IGroupService::class.java)

    /**
     * A single coach mark anchored on `addButton`. It shows while `coachMarkGroupItemsSeen` is
     * false, and showing it sets that flag so it is not shown again.
     */
    override val coachMarks: List<CoachMark>
        get() = listOf(
            CoachMark({ !userManager.coachMarkGroupItemsSeen }, { userManager.coachMarkGroupItemsSeen = true },addButton, stringFromResId(R.string.coach_mark_group_items),
                true, true)
        )

    ///////      BASE LIST FRAGMENT        ////////////////////////////////////////////////

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxItem>, model: Item, position: Int) {
        viewHolder.views.entity.set(model)
        viewHolder.views.entity.setClickable { onClick(model) }
        // Favouriting a row is allowed only while the navigable reports that login-required access
        // is enabled.
        viewHolder.views.entity.setIsFavouritable { navigable.isRequiredUserLoginAccessEnabled() }
    }

    /**
     * `skip` and `limit` page through the group's items. When loading is not allowed, the response
     * is completed at once with an empty list, so the list still gets an answer.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Item>>) {
        if (canLoadData()) {
            // The cast fails if `param` is null or of another type.
            groupService.getItems((param as Param).groupId, skip, response, limit)
        } else {
            response.onResponse.invoke(listOf())
        }
    }

    override val viewClass = ModelAdapterViews.EntityBoxItem::class

    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration
        get() {
            // A page-supplied configuration takes precedence. Otherwise the default empty state
            // offers an add button that runs `onAddClick`.
            return pageEmptyDataViewConfiguration ?: BaseListFragment.EmptyDataViewConfiguration(headerText = stringFromResId(R.string.empty_data_header_group_items), descriptionText = stringFromResId(R.string.empty_data_description_group_items), buttonText = stringFromResId(R.string.add_item), buttonAction = { onAddClick() })
        }

    ///////      SELF        ////////////////////////////////////////////////

    override fun onAddClick() {
        // `param!!` throws if the fragment was opened without a `Param`.
        navigable.groupItemsFragmentOnAddItemsToGroup(this, param!!.groupId)
    }

    override fun onClick(item: Item) {
        navigable.groupItemsFragmentOnItem(this, item.id)
    }

    ///////      NAVIGABLE        ////////////////////////////////////////////////

    interface Navigable : INavigable {

        fun groupItemsFragmentOnAddItemsToGroup(groupItemsFragment: GroupItemsFragment, groupId: String)

        fun groupItemsFragmentOnItem(groupItemsFragment: GroupItemsFragment, itemId: String)

    }

    /**
     * Always true: users who are not signed in may open this list.
     */
    override val nonSignedUserAccessAllowed: Boolean
        get() {
            return true
        }

    ///////     PARCELABLE        ////////////////////////////////////////////////

    @Parcelize data class Param(var groupId: String) : Parcelable

}
