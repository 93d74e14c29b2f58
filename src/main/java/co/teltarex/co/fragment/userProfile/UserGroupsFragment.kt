/*
 * Shows the groups a given user has joined as a two-column grid, with the user chosen by the
 * userId in Param. The base list fragment pages through getRemoteData, which asks the group
 * service for that user's groups, and setRowData binds each Group into a box view. Tapping a box
 * passes the group id to the host through Navigable, so the host must implement it.
 */
package co.teltarex.co.fragment.userProfile

import android.os.Parcel
import android.os.Parcelable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

import kotlin.reflect.KClass

class UserGroupsFragment : BaseListFragment<Group, ModelAdapterViews.EntityBoxGroup, INavigable, UserGroupsFragment.Param>(), IPage {
    //region Injections
    private val groupService: IGroupService = Service.get(IGroupService::class.java)
    //endregion Injections

    class Param(val userId: String) : Parcelable {
        // Parceling carries only userId, written here and read back in createFromParcel in the
        // same order.
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(userId)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = object : Parcelable.Creator<Param> {
                // The non-null assertion matches writeToParcel, which always writes the non-null
                // userId.
                override fun createFromParcel(source: Parcel) = Param(source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<Param>(size)
            }
        }
    }

    //region IPage
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    /**
     * Built once when the fragment object is constructed, with the groups tab title.
     */
    override val pageParams: PageParams =
        PageParams(
            this,
            stringFromResId(R.string.tab_title_groups),
            "",
        )
    //endregion IPage

    //region InnerCallbacks - LayoutManager
    override val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(requireContext(), 2)

    //region InnerCallbacks - AdapterDataLoading
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Group>>) {
        // The cast needs the fragment to be created with a UserGroupsFragment.Param; paging values
        // pass through unchanged.
        groupService.getUserGroups((param as Param).userId, skip, response, limit)
    }
    //endregion InnerCallbacks

    //region InnerCallbacks - RecyclerAdapter
    override val viewClass: KClass<ModelAdapterViews.EntityBoxGroup>
        get() = ModelAdapterViews.EntityBoxGroup::class

    /**
     * The first argument, 2, matches the two spans of the GridLayoutManager above, so spacing
     * lines up with the columns; 16.dp and true are passed to the decorator as given.
     */
    override val itemDecorator: RecyclerView.ItemDecoration
        get() = GridSpacingItemDecoration(2, 16.dp, true)

    /**
     * Unlike the reviews list, the same empty-state texts show whether or not the user is the
     * signed-in one, and they are built once rather than on each access.
     */
    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration = EmptyDataViewConfiguration(
        stringFromResId(R.string.empty_data_not_joined_groups_header),
        stringFromResId(R.string.empty_data_not_joined_groups_subheader),
        imageResourceId = R.drawable.ic_empty_joined_groups,
    )

    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxGroup>,
        model: Group,
        position: Int
    ) {
        // Both the data and the click closure are set on every bind, so a recycled box always
        // opens the group it now shows.
        viewHolder.views.entity.set(model)
        viewHolder.views.entity.setClickable { onClick(model) }
    }
    //endregion RecyclerAdapter

    //region Callbacks

    interface Navigable: INavigable {
        fun userGroupsFragmentOnGroup(userGroupsFragment: UserGroupsFragment, groupId: String)
    }

    //endregion Callbacks

    private fun onClick(group: Group) {
        (navigable as Navigable).userGroupsFragmentOnGroup(this, group.id)
    }
}
