/*
 * Shows the pending membership requests of one group, named by the Param it receives, and lets the
 * user approve or ignore them one at a time or all at once. getRemoteData pages User records from
 * the group service, and once any request is known it adds a menu button to the toolbar that opens
 * showMenu. setRowData binds each User to a row with approve, ignore and open-profile actions. A
 * single approve or ignore removes the row at once and puts it back at its old position if the
 * service call fails.
 */
package co.teltarex.co.fragment.group

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.nicknamed
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs

class GroupMemberRequestsFragment: BaseListFragment<IHasId, ModelAdapterViews.BaseRowCircleApprove, GroupMemberRequestsFragment.Navigable, GroupMemberRequestsFragment.Param>() {

    /////////////////////////////////////////////////////////////////////////
    //region data
    /////////////////////////////////////////////////////////////////////////

    override val actionBarParams = ActionBarParams(stringFromResId(R.string.group_member_requests))
    /**
     * One service instance per fragment; every call below passes it the groupId taken from param.
     */
    internal val groupService = Service.get(IGroupService::class.java)

    /**
     * Only groupId is written to the parcel, so createFromParcel must read exactly one string to
     * stay in step.
     */
    data class Param(val groupId: String): Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) { writeString(groupId) }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = object : Parcelable.Creator<Param> {
                override fun createFromParcel(parcel: Parcel) = with(parcel) { Param(readString()) }
                override fun newArray(size: Int) = arrayOfNulls<Param>(size)
            }
        }
    }

    /**
     * The hosting screen implements this; it receives the user id when a row is tapped.
     */
    interface Navigable : INavigable {
        fun groupMemberRequestsFragmentOnUser(groupMemberRequestsFragment: GroupMemberRequestsFragment, userId: String)
    }

    //endregion data

    /////////////////////////////////////////////////////////////////////////
    //region configuration
    /////////////////////////////////////////////////////////////////////////

    override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
            stringFromResId(R.string.empty_data_header_group_member_requests),
            stringFromResId(R.string.empty_data_description_group_member_requests))

    override val viewClass = ModelAdapterViews.BaseRowCircleApprove::class

    /**
     * After the cast, model is smart-cast to User, so this call resolves to the User overload
     * below rather than recursing. A non-User model throws.
     */
    override fun setRowData(holder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.BaseRowCircleApprove>, model: IHasId, position: Int)
            = with(model as User) {

        setRowData(holder, model, position)
    }

    /**
     * Listeners capture model and position at bind time; that position is what approve uses to put
     * the row back after a failure. btnRed approves and btnTransparent ignores.
     */
    fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.BaseRowCircleApprove>,
                               model: User, position: Int) {
        viewHolder.views.ivMain.setImageUrl(model.pictureUrl)
        viewHolder.views.tvMain.text = model.name
        viewHolder.views.tvDescription.text = model.nickname.nicknamed()
        viewHolder.views.btnRed.text = stringFromResId(R.string.approve)
        viewHolder.views.btnTransparent.text = stringFromResId(R.string.ignore)
        viewHolder.views.btnRed.setOnClickListener {
            approve(true, model, position)
        }
        viewHolder.views.btnTransparent.setOnClickListener {
            approve(false, model, position)
        }
        viewHolder.views.rootView.setOnClickListener {
            navigable.groupMemberRequestsFragmentOnUser(this, model.id)
        }
    }

    /**
     * Wraps the caller's response: errors pass straight to response.onError, while a successful
     * page first updates the toolbar. Note that limit is passed last, after the wrapped response.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<IHasId>>)
            = groupService.getMembershipRequests((param as Param).groupId, skip, Response<List<User>>({
        // Show the menu button once there is at least one request
        with(recyclerViewManager?.data) {
            // Because && binds tighter than ||, this reads as (existing data non-null and
            // non-empty) or (new page non-empty). Example: an empty first page with no loaded data
            // adds no button; a first page of 2 users adds it. The button is reset on every
            // qualifying page.
            if (this != null && any() || it.any()) {
                actionBarParams.rightButton = ActionBarParams.Image.createMenu { showMenu() }
                baseActivity.updateToolbar(actionBarParams)
            }
        }
        // The page is forwarded to the base list only after the toolbar has been updated.
        response.onResponse(it)
    }, response.onError), limit)

    //endregion configuration

    /////////////////////////////////////////////////////////////////////////
    //region function
    /////////////////////////////////////////////////////////////////////////

    private fun approve(isApprove: Boolean, user: User, position: Int) {
        // The row is removed before the request is sent, so the list reacts without waiting for
        // the network.
        recyclerViewManager?.removeData(user, true)

        // Success needs no action because the row is already gone; on error the user is reinserted
        // at the captured position, e.g. a row removed from position 3 returns to position 3.
        val response = Response<Unit>({  }, {
            handleError(it)
            recyclerViewManager?.insertData(user, position)
        })

        // isApprove picks the endpoint; both share the same undo-on-error response.
        if (isApprove)
            groupService.approveMembershipRequest((param as Param).groupId, user.id, response)
        else
            groupService.ignoreMembershipRequest((param as Param).groupId, user.id, response)
    }

    internal fun showMenu() {
        val groupId = (param as Param).groupId
        // Both bulk actions share this response: success ends the async state and clears the list
        // again, while an error is only reported, so rows already cleared are not restored.
        val response = Response<Unit>({
            finishAsync()
            recyclerViewManager?.clearData()
        }, {
            handleError(it)
        })

        // Each menu entry opens a confirmation dialog; only its right button starts the request,
        // and cancel does nothing.
        Dialogs.showListMenu(context, listOf(
                NamedFun(stringFromResId(R.string.group_member_request_approve_all)) {
                    Dialogs.show(context,
                            header = stringFromResId(R.string.group_member_request_approve_all),
                            description = stringFromResId(R.string.group_member_request_approve_all_alert_description),
                            leftButton = NamedFun(stringFromResId(R.string.cancel)) {},
                            rightButton = NamedFun(stringFromResId(R.string.approve)) {
                                startAsync {
                                    groupService.approveAllMembershipRequests(groupId, response)
                                }
                                // The list is cleared right after the request starts, without
                                // waiting for its result.
                                recyclerViewManager?.clearData()
                            })
                },
                NamedFun(stringFromResId(R.string.group_member_request_ignore_all)) {
                    Dialogs.show(context,
                            header = stringFromResId(R.string.group_member_request_ignore_all),
                            description = stringFromResId(R.string.group_member_request_ignore_all_alert_description),
                            leftButton = NamedFun(stringFromResId(R.string.cancel)) {},
                            rightButton = NamedFun(stringFromResId(R.string.ignore)) {
                                startAsync {
                                    groupService.ignoreAllMembershipRequests(groupId, response)
                                }
                                // Same as approve-all: the list is emptied at once, and the shared
                                // response handles the outcome.
                                recyclerViewManager?.clearData()
                            })
                }
        ))
    }

    //endregion function
}
