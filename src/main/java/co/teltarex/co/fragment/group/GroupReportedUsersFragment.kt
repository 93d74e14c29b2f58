/*
 * Lists the reported users of one group page by page and lets the viewer block or ignore each
 * report, or all reports at once. getRemoteData loads pages through the group service and adds a
 * menu button once any rows exist. setRowData wires each row's buttons to block, which removes the
 * row from the list before the request and puts it back if the request fails. showMenu's bulk
 * actions clear the list at once and clear it again when the request succeeds. Every server call
 * takes the group id from the Param given to the fragment.
 */
package co.teltarex.co.fragment.group

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toEnum
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Report
import co.teltarex.co.model.ReportedUser
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.parcel.Parcelize

class GroupReportedUsersFragment : BaseListFragment<ReportedUser, ModelAdapterViews.BaseRowCircleApprove, GroupReportedUsersFragment.Navigable, GroupReportedUsersFragment.Param>() {
    //<editor-fold desc="Helpers">
    interface Navigable : INavigable {
        /**
         * Called when a row is tapped, with the reported person's userId rather than the report's
         * id.
         */
        fun groupReportedUsersFragmentOnUser(groupReportedUsersFragment: GroupReportedUsersFragment,
                                             userId: String)
    }

    @Parcelize
    data class Param(val groupId: String) : Parcelable
    //</editor-fold>

    //<editor-fold desc="Views">
    override val actionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(stringFromResId(R.string.group_reported_users)))
    //</editor-fold>

    //<editor-fold desc="Service">
    val groupService = Service.get(IGroupService::class.java)
    //</editor-fold>

    //<editor-fold desc="Manager">
    private val userManager = Manager.get(IUserManager::class.java)
    //</editor-fold>

    //<editor-fold desc="Data">
    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_group_reported_users),
        descriptionText = stringFromResId(R.string.empty_data_description_group_reported_users))
    //</editor-fold>

    //<editor-fold desc="BaseListFragment">
    override val viewClass = ModelAdapterViews.BaseRowCircleApprove::class

    override fun getRemoteData(
        skip: Int,
        limit: Int,
        response: Response<List<ReportedUser>>) {
        // The fragment's param must be a Param, since its groupId is read here. skip is passed by
        // position and limit by name.
        groupService.getReportedUsers((param as Param).groupId, skip, Response({
            // The menu button is only shown once there is something to act on
            if (recyclerViewManager?.data?.any() ?: false || it.any()) {
                // For example, if the list is empty and the first page returns no items, no menu
                // is added. If rows are already shown, every later page sets the button again,
                // even an empty one.
                actionBarParams.rightButton = ActionBarParams.Image.createMenu { showMenu() }
                baseActivity.updateToolbar(actionBarParams)
            }
            // The page reaches the base class whether or not the menu was added. Errors skip this
            // callback and go straight to response.onError.
            response.onResponse(it)
        }, response.onError), limit = limit)
    }
    //</editor-fold>

    //<editor-fold desc="BaseListFragmentModelRecyclerAdapter">
    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.BaseRowCircleApprove>,
        model: ReportedUser,
        position: Int
    ) {
        viewHolder.views.ivMain.setImageUrl(model.pictureUrl)
        viewHolder.views.tvMain.text = model.name
        // The stored reason is turned into a Report.User value, and its named text is shown as the
        // row description.
        viewHolder.views.tvDescription.text = toEnum(model.reason, Report.User::class).named
        viewHolder.views.btnRed.text = stringFromResId(R.string.block)
        viewHolder.views.btnTransparent.text = stringFromResId(R.string.ignore)
        // Only the block button is disabled when the reported user is the signed-in user. Ignore
        // stays active.
        viewHolder.views.btnRed.isEnabled = userManager.userId != model.userId
        viewHolder.views.btnRed.setOnClickListener { block(true, model) }
        viewHolder.views.btnTransparent.setOnClickListener { block(false, model) }
        viewHolder.views.rootView.setOnClickListener {
            navigable.groupReportedUsersFragmentOnUser(this@GroupReportedUsersFragment,
                                                                      model.userId)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Block">
    private fun block(shouldBlock: Boolean, user: ReportedUser) {
        // Each row whose id matches the report is saved with its index before any removal. These
        // saved positions let a failed request put the rows back where they were.
        val usersToRemove = ArrayList<Pair<Int, ReportedUser>>()
        recyclerViewManager?.data?.forEachIndexed { index, modelTest ->
            if (modelTest.id == user.id) usersToRemove.add(Pair(index, modelTest))
        }
        usersToRemove.forEach {
            // Rows leave the list before the server answers, so the user sees the result at once.
            recyclerViewManager?.removeData(it.second, true)
        }
        with(groupService) {
            // Success needs no work because the rows are already gone.
            val response = Response<Unit>({
                /* empty */
            }, { error ->
                handleError(error)
                // Put the removed rows back when the request fails
                usersToRemove.forEach {
                    // If the list is now empty, the rows are appended. Otherwise each row is
                    // inserted at its saved index. For example, a row taken from index 2 of a
                    // three-row list goes back to index 2.
                    if (((recyclerViewManager?.data?.isEmpty() ?: false))) {
                        recyclerViewManager?.addData(listOf(it.second), false)
                    } else {
                        recyclerViewManager?.insertData(it.second, it.first)
                    }
                }
            })
            // Both calls send the report's id, user.id, not model.userId.
            when (shouldBlock) {
                true -> blockUser((param as Param).groupId, user.id, response = response)
                false -> ignoreReportUser((param as Param).groupId, user.id, response)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Menu">
    private fun showMenu() {
        val groupId = (param as Param).groupId
        // Both bulk actions share this response. On success it ends the async state and clears the
        // list.
        val response = Response<Unit>({
            finishAsync()
            recyclerViewManager?.clearData()
        }, { error -> handleError(error) })
        // Each of the two menu entries opens a confirmation dialog. Choosing cancel does nothing.
        Dialogs.showListMenu(context, listOf(NamedFun(stringFromResId(R.string.group_reported_users_block_all)) {
            Dialogs.show(
                context,
                stringFromResId(R.string.group_reported_users_block_all),
                stringFromResId(R.string.group_reported_users_block_all_alert_description),
                NamedFun(stringFromResId(R.string.cancel)) {
                    /* empty */
                },
                NamedFun(stringFromResId(R.string.approve)) {
                    startAsync {
                        groupService.blockAllUsers(groupId, response = response)
                    }
                    // This runs right after the request starts, so the list empties before the
                    // server replies.
                    recyclerViewManager?.clearData()
                }
            )
        }, NamedFun(stringFromResId(R.string.group_reported_users_ignore_all)) {
            Dialogs.show(
                context,
                stringFromResId(R.string.group_reported_users_ignore_all),
                stringFromResId(R.string.group_reported_users_ignore_all_alert_description),
                NamedFun(stringFromResId(R.string.cancel)) {
                    /* empty */
                },
                NamedFun(stringFromResId(R.string.ignore)) {
                    startAsync {
                        groupService.ignoreAllReportUsers(groupId, response = response)
                    }
                    // As with block all, the list is cleared without waiting for the reply.
                    recyclerViewManager?.clearData()
                })
        }))
    }
    //</editor-fold>
}
