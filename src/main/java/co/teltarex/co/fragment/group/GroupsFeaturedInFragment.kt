/*
 * Pages through the groups that feature one item and shows them in a two-column grid. The item id
 * arrives in Param and is copied into params during setupUI. getRemoteData then sends it, with the
 * skip and limit it is given, to the group service. Each row binds a Group to an entity box, and
 * tapping it passes the group id to the Navigable. When the list is empty, a button takes the user
 * to group search instead.
 */
package co.teltarex.co.fragment.group

import android.os.Parcel
import android.os.Parcelable

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.GridSpacingItemDecoration
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams

class GroupsFeaturedInFragment() : BaseListFragment<Group, ModelAdapterViews.EntityBoxGroup, GroupsFeaturedInFragment.Navigable, GroupsFeaturedInFragment.Param>() {

    //region local data

    private lateinit var params: Param

    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(stringFromResId(R.string.item_groups_title)),
        translucentActionBar = true
    )
    override val viewClass = ModelAdapterViews.EntityBoxGroup::class
    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_groups),
        descriptionText = stringFromResId(R.string.empty_data_description_group_add_item),
        buttonText = stringFromResId(R.string.search_groups),
        buttonAction = {
            navigable.groupsFeaturedInFragmentOnSearchGroups(this)
        }
    )
    /**
     * A new GridLayoutManager is created on each read, with a span count of 2.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(requireContext(), 2)
    override val itemDecorator: RecyclerView.ItemDecoration?
        get() = GridSpacingItemDecoration(2, getDp(16), true)

    //endregion

    //region BaseFragment

    override fun setupUI() {
        super.setupUI()

        // params is lateinit and only set here, so getRemoteData must not run before setupUI. The
        // cast throws if param is null or of another type.
        params = param as Param
    }

    //endregion

    //region BaseListFragment

    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityBoxGroup>,
        model: Group,
        position: Int
    ) {
        viewHolder.views.entity.set(model)
        // Each rebind sets a fresh click handler, so a recycled view always reports the group it
        // currently shows.
        viewHolder.views.entity.setClickable {
            navigable.groupsFeaturedInFragmentOnGroup(this, model.id)
        }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<Group>>) {
        val service = Service.get(IGroupService::class.java)

        // The service takes response before limit, unlike this method's own parameter order.
        service.getItemGroups(params.itemId, skip, response, limit)
    }

    //endregion

    data class Param(val itemId: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(itemId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                // readString()!! throws if the parcel holds no item id.
                return Param(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun groupsFeaturedInFragmentOnSearchGroups(groupsFeaturedInFragment: GroupsFeaturedInFragment)
        fun groupsFeaturedInFragmentOnGroup(
            groupsFeaturedInFragment: GroupsFeaturedInFragment,
            groupId: String
        )
    }

}
