/*
 * Shows the signed-in user's groups as a paged two-column staggered grid and serves as one tab of
 * the groups pager. Each remote page request fetches the user's groups from the group service and
 * also re-checks pending invites, which toggles the invitations row. Rows show a thumbnail, name,
 * details, an admin tag and a notification badge. Taps on rows, on the invitations row or on the
 * empty-state button are forwarded to the navigable.
 */
package co.teltarex.co.fragment.group

import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import co.teltarex.co.Analytics
import co.teltarex.co.GroupsMyEvent
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Group
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.view.CustomStaggeredGridLayoutManager

import kotlin.reflect.KClass

class MyGroupsFragment : BaseListFragment<Group, ModelAdapterViews.GroupVariableSize, MyGroupsFragment.Navigable, Unit>(), IPage {

    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    private val groupService: IGroupService = Service.get(IGroupService::class.java)

    override val pageParams = PageParams(this, R.drawable.ic_groups)

    override val layoutResourceId = R.layout.fragment_my_groups

    /**
     * The getter builds a new layout manager with two vertical spans on every access.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration
        get() = BaseListFragment.EmptyDataViewConfiguration(
            headerText = stringFromResId(R.string.empty_data_header_groups),
            descriptionText = stringFromResId(R.string.empty_data_description_groups),
            buttonText = stringFromResId(R.string.create_group),
            buttonAction = {
                navigable.myGroupsFragmentOnCreateGroup(this)
            }
        )

    override val viewClass: KClass<ModelAdapterViews.GroupVariableSize>
        get() = ModelAdapterViews.GroupVariableSize::class

    override fun setupUI() {
        super.setupUI()

        // Requires the layout to contain tvInvite and layoutGroupInvites, and checkGroupInvites
        // sets the row's visibility later.
        requireView().findViewById<TextView>(R.id.tvInvite).text = stringFromResId(R.string.groups_pending_invitation)
        requireView().findViewById<LinearLayout>(R.id.layoutGroupInvites).setOnClickListener {
            navigable.myGroupsFragmentOnGroupInvites(this@MyGroupsFragment)
        }
    }

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()

        // Logged each time this tab becomes the selected page, not only on its first display.
        Analytics.log(GroupsMyEvent)
    }

    override fun getRemoteData(
        skip: Int,
        limit: Int,
        response: Response<in List<Group>>
    ) {
        // skip and limit page the results and pass through unchanged, with limit placed last,
        // after the response.
        groupService.getUserGroups(
            userManager.userId,
            skip,
            response,
            limit
        )

        // Runs on every page load, including later pages, so the invitations row is refreshed
        // whenever more data is requested.
        checkGroupInvites()
    }

    // Shows the pending-invitations row only when the user has invites
    private fun checkGroupInvites() {
        // The invite flag from the service is passed straight to visibleOrGone.
        groupService.hasGroupInvites(safeResponse {
            requireView().findViewById<LinearLayout>(R.id.layoutGroupInvites).visibleOrGone(it)
        })
    }

    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.GroupVariableSize>,
        model: Group,
        position: Int
    ) = with(viewHolder.views) {
        ivMain.setImageUrl(model.thumbnailUrl)

        tvName.text = model.name
        tvDetails.text = GroupUtils.formatRowDescriptionText(model)
        // The admin tag shows only when the group's isAdmin flag is set.
        tvAdmin.visibleOrGone(model.isAdmin)
        tvNotificationsCount.text = model.notificationCount.toString()
        // The badge hides at zero, and for a count of 3 it shows "3".
        tvNotificationsCount.visibleOrGone(model.notificationCount != 0)

        // The listener is replaced on each bind, so a recycled row opens the group it currently
        // shows.
        rootView.setOnClickListener {
            navigable.myGroupsFragmentOnGroupDetail(this@MyGroupsFragment, model.id)
        }
        return@with
    }

    interface Navigable : INavigable {
        fun myGroupsFragmentOnCreateGroup(myGroupsFragment: MyGroupsFragment)
        fun myGroupsFragmentOnGroupDetail(myGroupsFragment: MyGroupsFragment, groupId: String)
        fun myGroupsFragmentOnGroupInvites(myGroupsFragment: MyGroupsFragment)
    }
}
