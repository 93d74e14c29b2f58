/*
 * Lists the user's pending group invites as a paged list. Each row has approve and ignore buttons
 * and opens the group's details when tapped. BaseListFragment requests pages through
 * getRemoteData, and setRowData binds each Group to a BaseRowCircleApprove row. A response removes
 * its row at once, and the row is reinserted only if the request fails.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Group
import co.teltarex.co.model.PaginationData
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.view.ActionBarParams

import kotlin.reflect.KClass

class GroupInvitesFragment : BaseListFragment<Group, ModelAdapterViews.BaseRowCircleApprove, GroupInvitesFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun groupInvitesFragmentOnGroupDetail(groupInvitesFragment: GroupInvitesFragment,
                groupId: String)
    }

    /**
     * The same service is used both to load invites and to send approve or ignore responses.
     */
    private val groupService = Service.get(IGroupService::class.java)

    override val actionBarParams: ActionBarParams = ActionBarParams(
            stringFromResId(R.string.group_invites)
    )

    override val emptyDataViewConfiguration: BaseListFragment.EmptyDataViewConfiguration =
            BaseListFragment.EmptyDataViewConfiguration(
                    headerText = stringFromResId(R.string.empty_data_header_group_invites),
                    descriptionText = stringFromResId(R.string.empty_data_description_group_invites)
            )

    /**
     * Listeners are set again on every bind, so a recycled view holder always acts on the model
     * and position it currently shows.
     */
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.BaseRowCircleApprove>,
            model: Group,
            position: Int) {
        val views = viewHolder.views
        views.ivMain.setImageUrl(model.thumbnailUrl)
        views.tvMain.text = model.name
        views.tvDescription.text = GroupUtils.formatRowDescriptionText(model)
        views.ivArrow.visibleOrGone(true)
        views.btnRed.text = stringFromResId(R.string.approve)
        views.btnTransparent.text = stringFromResId(R.string.ignore)

        views.btnRed.setOnClickListener {
            respondToInvite(true, model, position)
        }

        views.btnTransparent.setOnClickListener {
            respondToInvite(false, model, position)
        }

        viewHolder.views.rootView.setOnClickListener {
            navigable.groupInvitesFragmentOnGroupDetail(
                    groupInvitesFragment = this,
                    groupId = model.id
            )
        }
    }

    /**
     * The paging arguments are passed through unchanged; for example, skip 40 with limit 20
     * requests the 41st to 60th invites.
     */
    override fun getRemoteData(skip: Int,
            limit: Int,
            response: Response<PaginationData<Group>>) {
        groupService.getGroupInvites(
                skip = skip,
                limit = limit,
                response = response
        )
    }

    override val viewClass: KClass<ModelAdapterViews.BaseRowCircleApprove>
        get() = ModelAdapterViews.BaseRowCircleApprove::class

    /**
     * approve is true for the Approve button and false for Ignore. The position comes from bind
     * time and is used only to reinsert the row on failure.
     */
    private fun respondToInvite(approve: Boolean,
            group: Group,
            position: Int) {
        recyclerViewManager?.removeData(group, true)

        // The success callback is empty because the row was already removed before the request was
        // sent.
        groupService.respondToGroupInvite(
                groupId = group.id,
                approve = approve,
                response = Response(
                        { },
                        {
                            handleError(it)

                            // Put the row back where it was when the request fails
                            recyclerViewManager?.insertData(group, position)
                        }
                )
        )
    }
}
