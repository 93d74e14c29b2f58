/*
 * Shows one group's requests as a paged list and gives each row a menu whose options depend on
 * whether the viewer created the request and on isAdmin. Rows are fetched through groupService in
 * getRemoteData, while taps and menu choices either go out through the Navigable host or call the
 * service directly. List edits are applied to recyclerViewManager before the server answers and
 * undone in the failure callback of the service Response, with pageParams.tabMainText adjusted to
 * match. Every load, add, remove, block and report path casts param to Param to read the group id.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.parcel.Parcelize
import kotlin.reflect.KClass

/**
 * Group requests Fragment
 */
class GroupRequestsFragment : BaseListFragment<GroupRequest, ModelAdapterViews.GroupRequest, GroupRequestsFragment.Navigable, GroupRequestsFragment.Param>(), GroupDetailFragment.IGroupPage {

    /**
     * Read only in showMenu, for requests made by other users. While it stays false, those rows
     * offer only messaging and reporting.
     */
    var isAdmin = false

    override val pageParams: PageParams = PageParams(this, stringFromResId(R.string.tab_title_group_requests))

    val groupService = Service.get(IGroupService::class.java)
    private val userManager = Manager.get(IUserManager::class.java)

    override val nonSignedUserAccessAllowed = true

    /**
     * The first lambda reads userManager.coachMarkGroupRequestsSeen and the second sets it to
     * true. The mark is anchored on addButton.
     */
    override val coachMarks get() = listOf(
        CoachMark({!userManager.coachMarkGroupRequestsSeen}, {userManager.coachMarkGroupRequestsSeen = true}, addButton, stringFromResId(R.string.coach_mark_group_requests), true, true)
    )

    override val viewClass: KClass<ModelAdapterViews.GroupRequest>
        get() = ModelAdapterViews.GroupRequest::class

    /**
     * Empty data configuration
     */
    override val emptyDataViewConfiguration: EmptyDataViewConfiguration
        get() = pageEmptyDataViewConfiguration ?: EmptyDataViewConfiguration(
                stringFromResId(R.string.empty_data_header_group_requests),
                stringFromResId(R.string.empty_data_description_group_requests),
                stringFromResId(R.string.add_group_request), {
            // The empty-state button runs the same add flow as onAddClick. A non-null
            // pageEmptyDataViewConfiguration replaces this whole default.
            addRequest()
        })


    override fun onAddClick() {
        addRequest()
    }

    /**
     * Every listener set here captures this model and the position at bind time. showMenu,
     * markResolved and deleteRequest later index the list with that captured position.
     */
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.GroupRequest>, model: GroupRequest, position: Int) {

        /* Header */
        viewHolder.views.tvHeader.text = model.creator.name

        /* Description */
        viewHolder.views.tvDescription.text = model.text

        /* Date */
        viewHolder.views.tvDate.text = model.created.parseDate().formattedDate()

        /* Picture */
        viewHolder.views.ivMain.setImageUrl(model.creator.pictureUrl)
        viewHolder.views.ivMain.setOnClickListener { navigable.groupRequestsFragmentOnUser(this, model.creator.id) }

        // The resolved badge is visible only while model.resolved is true and is gone otherwise.
        viewHolder.views.layoutResolved.visibleOrGone(model.resolved)

        viewHolder.views.ivDots.setOnClickListener {
            showMenu(model, position)
        }

        viewHolder.views.rootView.setOnClickListener {
            navigable.groupRequestsFragmentOnGroupRequest(this, model)
        }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<GroupRequest>>) {

        // When canLoadData() is false, the response still receives an empty list, so the load
        // completes without a service call.
        if (canLoadData()) {
            // Throws ClassCastException if param is not a Param.
            groupService.getGroupRequests((param as Param).groupId, skip, response, limit)
        }
        else {
            response.onResponse(emptyList())
        }
    }

    /**
     * For the viewer's own request the menu holds toggle-resolved, edit and delete. For other
     * users it holds message, plus delete, remove and block for admins, or report for everyone
     * else.
     */
    private fun showMenu(request: GroupRequest, position: Int) {
        val dialogMenu = mutableListOf<NamedFun>()

        if (request.creator.isMe) {
            dialogMenu.add(NamedFun(if (request.resolved) stringFromResId(R.string.group_request_mark_as_unresolved) else stringFromResId(R.string.group_request_mark_as_resolved)) { markResolved(request, position) })
            dialogMenu.add(NamedFun(stringFromResId(R.string.group_request_edit)) { editRequest(request) })
            dialogMenu.add(NamedFun(stringFromResId(R.string.group_request_delete)) { deleteRequest(request, position) })
        }
        else {
            dialogMenu.add(NamedFun(stringFromResId(R.string.menu_send_message)) { navigable.groupRequestsFragmentOnMessage(this, request.creator.id) })
            if (isAdmin) {
                // Snapshot taken before any removal, so insertData can put back the list exactly
                // as it was.
                val data = recyclerViewManager?.data?.toList()
                val tabText = pageParams.tabMainText

                // Removes every row whose creator matches the user and lowers the tab count once
                // per row. For example, a tab of "5" with two such rows ends at "3". toInt()
                // throws if the tab text is not numeric.
                val removeData: (User) -> Unit = {user: User ->
                    recyclerViewManager?.data?.filter {it.creator.id == user.id}?.forEach {
                        recyclerViewManager?.removeData(it, true)
                        pageParams.tabMainText = ((pageParams.tabMainText.toInt()) - 1).toString()
                    }
                }
                // Called on failure. It replaces the current list with the earlier copy and
                // restores the tab count.
                val insertData = {
                    pageParams.tabMainText = tabText
                    recyclerViewManager?.clearData()
                    data?.let {
                        recyclerViewManager?.addData(it, false)
                    }
                }

                dialogMenu.add(NamedFun(stringFromResId(R.string.group_request_delete)) { deleteRequest(request, position) })
                // The failure lambda ignores both of its arguments and only restores the snapshot.
                dialogMenu.add(NamedFun(stringFromResId(R.string.group_remove_member)) {GroupUtils.removeMember(this, (param as Param).groupId, request.creator, position, removeData, { _, _ -> insertData()})})
                dialogMenu.add(NamedFun(stringFromResId(R.string.group_block_member)) {GroupUtils.blockMember(this, (param as Param).groupId, request.creator, position, removeData, { _, _ -> insertData()})})
            }
            else {
                dialogMenu.add(NamedFun(stringFromResId(R.string.menu_report)) { navigable.groupRequestsFragmentOnReportGroupMember(this, (param as Param).groupId, request.creator.id)})
            }
        }

        // Own requests get no title; other requests are titled with the creator's name.
        Dialogs.showListMenu(context, dialogMenu, title = if (request.creator.isMe) null else request.creator.name)
    }

    private fun markResolved(request: GroupRequest, position: Int) {
        // Kept from before the flip so the failure callback can write the earlier value back to
        // data[position].
        val wasResolved = request.resolved
        recyclerViewManager?.let {
            // The row flips before the server answers so the change shows at once. On failure the
            // error is shown and the row is set back to its earlier value.
            it.data[position].resolved = !request.resolved
            it.notifyDataSetChanged()
        }

        groupService.markGroupRequestResolved(request.resolved, request.id, Response({}, {
            handleError(it)
            recyclerViewManager?.let { manager ->
                manager.data[position].resolved = wasResolved
                manager.notifyDataSetChanged()
            }
        }))
    }

    private fun addRequest() {
        navigable.groupRequestsFragmentOnAddRequest(this, (param as Param).groupId)
    }

    private fun editRequest(request: GroupRequest) {
        navigable.groupRequestsFragmentOnEditRequest(this, request)
    }

    /**
     * Nothing happens until the user confirms; the cancel choice does nothing.
     */
    private fun deleteRequest(request: GroupRequest, position: Int) {
        Dialogs.show(context, stringFromResId(R.string.group_request_delete), stringFromResId(R.string.group_request_delete_alert),
                NamedFun(stringFromResId(R.string.cancel)) {},
                NamedFun(stringFromResId(R.string.delete)) {
                    // The row leaves the list before the server answers.
                    recyclerViewManager?.removeData(request, true)

                    groupService.deleteGroupRequest(request.id, Response({toast(stringFromResId(R.string.deleted))}, {
                        handleError(it)
                        // On failure the request goes back at its original position, and the tab
                        // count is raised by one to undo the removal.
                        recyclerViewManager?.insertData(request, position)
                        pageParams.tabMainText = ((pageParams.tabMainText.toInt()) + 1).toString()
                    }))
                })
    }

    /**
     * Navigator
     */
    interface Navigable : INavigable {
        /**
         * Implemented by the host, and every call passes this fragment as its first argument. The
         * user-based calls receive only the creator's id, not the whole User.
         */
        fun groupRequestsFragmentOnUser(fragment: GroupRequestsFragment, userId: String)
        fun groupRequestsFragmentOnAddRequest(fragment: GroupRequestsFragment, groupId: String)
        fun groupRequestsFragmentOnGroupRequest(fragment: GroupRequestsFragment, groupRequest: GroupRequest)
        fun groupRequestsFragmentOnEditRequest(fragment: GroupRequestsFragment, request: GroupRequest)
        fun groupRequestsFragmentOnMessage(fragment: GroupRequestsFragment, userId: String)
        fun groupRequestsFragmentOnReportGroupMember(fragment: GroupRequestsFragment, groupId: String, userId: String)
    }

    /**
     * Parameters
     */
    @Parcelize
    data class Param(var groupId: String) : Parcelable
}
