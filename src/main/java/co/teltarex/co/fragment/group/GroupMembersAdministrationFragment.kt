/*
 * Builds a three-tab administration screen for one group's membership, with tabs for members,
 * admins and blocked users. The outer pager reads groupId from its Param and passes it into each
 * page from createPage, and each page loads its rows from the group service in skip/limit chunks.
 * Row menus send profile and message actions outward through the Navigable callbacks. Making or
 * removing an admin changes local state before the request and undoes it in the error callback,
 * while unblocking removes the row only after the request reports success. The outer Navigable
 * combines every page's interface so that one host can serve all three tabs.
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
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import kotlin.reflect.KClass

class GroupMembersAdministrationFragment:
        BaseViewPagerFragment<GroupMembersAdministrationFragment.Navigable, GroupMembersAdministrationFragment.Param>() {
    /**
     * Parcels only groupId, so writeToParcel and createFromParcel must keep writing and reading
     * that single string in step. The !! in createFromParcel throws NullPointerException if the
     * parcel holds a null string there.
     */
    data class Param(val groupId: String): Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(groupId)
        }
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Param> =
                object : Parcelable.Creator<Param> {
                    override fun createFromParcel(parcel: Parcel): Param =
                        Param(parcel.readString()!!)
                     override fun newArray(size: Int): Array<Param?>?{
                         return arrayOfNulls(size)
                    }
            }
        }
    }

    /**
     * Extending all three page interfaces lets createPage hand the same navigable to every page,
     * and each page can then call back through the interface it declares.
     */
    interface Navigable: INavigable, GroupMembersAdministrationFragment.MembersFragment.Navigable,
            AdminsFragment.Navigable, BlockedFragment.Navigable

    override val actionBarParams =
            ActionBarParams(title = stringFromResId(R.string.group_membership))

    override val tabScrollState = BaseViewPagerFragment.TabScrollState.DISABLED_COLLAPSED

    /**
     * Has to agree with the branches in createPage, where 0 is members, 1 is admins and every
     * other position falls through to blocked.
     */
    override val pageCount = 3

    override fun createPage(position: Int): IPage =
            when (position) {
                    // Members and admins pages get GroupMembersFragment.Param, but the blocked
                    // page gets its own BlockedFragment.Param. Each page casts param to the type
                    // it expects, so handing a page the wrong Param type fails with
                    // ClassCastException.
                    0 -> Navigation.createBaseFragment(MembersFragment::class, GroupMembersFragment.Param(groupId), navigable)
                    1 -> Navigation.createBaseFragment(AdminsFragment::class, GroupMembersFragment.Param(groupId), navigable)
                    else -> Navigation.createBaseFragment(BlockedFragment::class, BlockedFragment.Param(groupId), navigable)
            }

    /**
     * Casts on every read, so it throws ClassCastException if this fragment was created with
     * anything other than its own Param.
     */
    private val groupId get() = (param as Param).groupId

    class MembersFragment: GroupMembersFragment<MembersFragment.Navigable>(), IPage {

        interface Navigable: INavigable {
            fun membersFragmentOnUser(membersFragment: MembersFragment, userId: String)
            fun membersFragmentOnMessage(membersFragment: MembersFragment, userId: String)
        }

        override val pageParams = PageParams(fragment = this,
                tabMainText = stringFromResId(R.string.group_members))

        /**
         * Forwards the paging window unchanged, so with skip = 40 and limit = 20 the service is
         * asked for members 40 through 59 of the group.
         */
        override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<IHasId>>){
            groupService.getGroupMembers(groupId = (param as GroupMembersFragment.Param).groupId,
                    skip = skip,
                    response = response,
                    limit = limit)
        }

        /**
         * The current user's own row opens no menu. The options go into a mutable list so that
         * make-admin can be added in front of them afterwards.
         */
        override fun showMenu(user: User, position: Int) {
            if (user.isMe) { return }
            Dialogs.showListMenu(context = context,
                    menuOptions = mutableListOf(
                            NamedFun(name = stringFromResId(R.string.group_remove_member)) {
                                // The callbacks let GroupUtils drop the row with animation and put
                                // the model back at the index it had when the menu was opened.
                                GroupUtils.removeMember(fragment = this@MembersFragment,
                                        groupId = (param as GroupMembersFragment.Param).groupId,
                                        user = user,
                                        position = position,
                                        removeData = { recyclerViewManager?.removeData(it, animated = true) },
                                        insertData = { model, position ->
                                            recyclerViewManager?.insertData(model, position)
                                        })
                            },
                            NamedFun(name = stringFromResId(R.string.group_block_member)) {
                                GroupUtils.blockMember(fragment = this@MembersFragment,
                                        groupId = (param as GroupMembersFragment.Param).groupId,
                                        user = user,
                                        position = position,
                                        removeData = { recyclerViewManager?.removeData(it, animated = true) },
                                        insertData = { model, position ->
                                            recyclerViewManager?.insertData(model, position)
                                        })
                            },
                            NamedFun(name = stringFromResId(R.string.menu_view_profile)) {
                                onUser(user.id)
                            },
                            NamedFun(name = stringFromResId(R.string.menu_send_message)) {
                                navigable.membersFragmentOnMessage(this@MembersFragment, user.id)
                            })
                            .apply {
                                // Only non-admins get the make-admin entry, and it goes in at
                                // index 0 so it is listed first. A non-admin gets five options
                                // (make admin, remove, block, view profile, send message), while
                                // an admin gets the last four.
                                if (!user.isAdmin) {
                                    add(0, NamedFun(name = stringFromResId(R.string.group_make_admin)) {
                                        makeAdmin(user)
                                    })
                                }
                            },
                    title = user.name)
        }

        /**
         * Used by the view-profile option, so profile navigation from this tab always goes through
         * membersFragmentOnUser.
         */
        override fun onUser(userId: String) {
            navigable.membersFragmentOnUser(membersFragment = this, userId = userId)
        }

        /**
         * The cancel button's action is empty, so dismissing the dialog sends no request and
         * leaves the user unchanged.
         */
        private fun makeAdmin(user: User){
            Dialogs.show(context = context,
                    header = stringFromResId(R.string.group_make_admin),
                    description = stringFromResId(R.string.group_make_admin_alert, user.name),
                    leftButton = NamedFun(stringFromResId(R.string.cancel)){},
                    rightButton = NamedFun(stringFromResId(R.string.group_make_admin)) {
                        // Marked as admin right away, reverted if the request fails
                        user.isAdmin = true
                        // The success lambda is empty because the flag was already set before the
                        // call. The error lambda shows the error and then resets isAdmin to false.
                        groupService.makeAdmin((param as GroupMembersFragment.Param).groupId, user.id, Response({},
                                { handleError(it)
                                    user.isAdmin = false}))
                    })
        }
    }

    /**
     * A page that reuses GroupAdminsFragment's admin list and only adds tab text and its own row
     * menu.
     */
    class AdminsFragment: GroupAdminsFragment(), IPage {
        override val pageParams = PageParams(fragment = this,
                tabMainText = stringFromResId(R.string.group_admins))

        /**
         * View-profile goes through the base method groupAdminsFragmentOnUser. Send-message casts
         * navigable to this subtype, so the host has to implement it or the cast throws.
         */
        interface Navigable: GroupAdminsFragment.Navigable {
            fun adminsFragmentOnMessage(adminsFragment: AdminsFragment, userId: String)
        }

        /**
         * Unlike the members menu, this one is a fixed list of three options with nothing added
         * based on the user.
         */
        override fun showMenu(user: User, position: Int) {
            if (user.isMe) { return }
            Dialogs.showListMenu(context = context,
                    menuOptions = listOf(
                            NamedFun(name = stringFromResId(R.string.group_remove_admin)) {
                                removeAdmin(user, position)
                            },
                            NamedFun(name = stringFromResId(R.string.menu_view_profile)) {
                                navigable.groupAdminsFragmentOnUser(fragment = this, userId = user.id)
                            },

                            NamedFun(name = stringFromResId(R.string.menu_send_message)) {
                                (navigable as Navigable).adminsFragmentOnMessage(adminsFragment = this,
                                        userId = user.id)
                            }),
                    title = user.name)
        }

        /**
         * position is the row index captured when the menu opened. It is used to reinsert the user
         * at that same index if the request fails.
         */
        private fun removeAdmin(user: User,
                                position: Int) {
            Dialogs.show(context = context,
                    header = stringFromResId(R.string.group_remove_admin),
                    description = stringFromResId(R.string.group_remove_admin_alert, user.name),
                    leftButton = NamedFun(stringFromResId(R.string.cancel)){},
                    rightButton = NamedFun(stringFromResId(R.string.group_remove_admin_confirm)){
                        // Removed from the list right away, put back if the request fails
                        recyclerViewManager?.removeData(user)
                        groupService.removeAdmin((param as GroupMembersFragment.Param).groupId, user.id, Response({},
                                { handleError(it)
                                    recyclerViewManager?.insertData(user, position)}))
                    })
        }
    }

    /**
     * Lists a group's blocked users, each row with an unblock button, and is paged through
     * BaseListFragment like the other tabs.
     */
    class BlockedFragment: BaseListFragment<User, ModelAdapterViews.BaseRowCircleButton, BlockedFragment.Navigable, BlockedFragment.Param>(), IPage {

        interface Navigable : INavigable {
            fun blockedFragmentOnUser(blockedFragment: BlockedFragment, userId: String)
        }

        data class Param(val groupId: String) : Parcelable {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(groupId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Param> =
                        object : Parcelable.Creator<Param> {
                            override fun createFromParcel(parcel: Parcel): Param =
                                    Param(parcel.readString()!!)

                            override fun newArray(size: Int): Array<Param?>? {
                                return arrayOfNulls(size)
                            }
                        }
            }
        }

        /**
         * Fetches its own group service from Service.get, whereas the members and admins pages use
         * a groupService they inherit.
         */
        private val groupService: IGroupService = Service.get(IGroupService::class.java)

        override val pageParams = PageParams(fragment = this,
                tabMainText = stringFromResId(R.string.group_blocked))

        /**
         * Takes the place of the list when the blocked-users query returns no rows.
         */
        override val emptyDataViewConfiguration =
            BaseListFragment.EmptyDataViewConfiguration(
                    headerText = stringFromResId(R.string.empty_data_header_blocked_users),
                    descriptionText = stringFromResId(R.string.empty_data_description_blocked_users)
            )

        /**
         * Listeners are set again on every bind, so a recycled view always acts on the model at
         * its current position and not on the one it showed before.
         */
        override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.BaseRowCircleButton>,
                                model: User,
                                position: Int) {
            viewHolder.views.apply {
                ivMain.setImageUrl(model.pictureUrl)
                tvMain.text = model.name
                tvDescription.text = model.nickname.nicknamed()
                btnRight.text = stringFromResId(R.string.unblock)
                btnRight.setOnClickListener { unblock(model) }
                rootView.setOnClickListener {
                    navigable.blockedFragmentOnUser(blockedFragment = this@BlockedFragment,
                            userId = model.id)
                }
            }
        }

        override val viewClass: KClass<ModelAdapterViews.BaseRowCircleButton>
            get() = ModelAdapterViews.BaseRowCircleButton::class

        override fun getRemoteData(skip: Int, limit: Int, response: Response<List<User>>) {
            groupService.getBlockedUsers(groupId = (param as Param).groupId,
                    skip = skip,
                    response = response,
                    limit = limit)
        }

        /**
         * Confirmation is a one-option list menu titled with the unblock prompt. finishAsync runs
         * before the result is checked, so the busy state ends on both outcomes, and the row is
         * removed only when the response is true.
         */
        private fun unblock(model: User) {
            Dialogs.showListMenu(context, listOf(
                    NamedFun(name = stringFromResId(R.string.unblock)) {
                        startAsync {
                            unblock(model.userId, safeResponse {
                                finishAsync()
                                if (it) {
                                    recyclerViewManager?.removeData(model)
                                }
                                else {
                                    handleError(ApiError.Default)
                                }
                            })
                        }
                    }), title = stringFromResId(R.string.unblock_ensure))
        }

        /**
         * Wraps the caller's response, so any service success is reported as true and service
         * errors go unchanged to the caller's onError. groupId comes from this page's own Param.
         */
        fun unblock(userId: String, response: Response<Boolean>) {
            groupService.unblockUser(groupId = (param as Param).groupId, userId = userId, response = Response({ response.onResponse(true) }, response.onError))
        }
    }
}
