/*
 * Lists a group's admins by reusing the paging and the user handling of GroupMembersFragment.
 * Pages are fetched from the admins call instead of the members call. The menu for each user is
 * cut down to a single view-profile entry, and choosing a user passes the id to the Navigable
 * host.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs

open class GroupAdminsFragment : GroupMembersFragment<GroupAdminsFragment.Navigable>() {
    override val actionBarParams = ActionBarParams(stringFromResId(R.string.group_admins))

    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<IHasId>>) {
        // param is cast to GroupMembersFragment.Param, so any other param type throws here; note
        // that response goes before limit in this call's argument order.
        groupService.getAdmins((param as GroupMembersFragment.Param).groupId, skip, response, limit)
    }

    override fun showMenu(user: User, position: Int) {
        // The menu never opens for the current user's own entry.
        if (user.isMe) {
            return
        }

        Dialogs.showListMenu(context, mutableListOf(
                NamedFun(stringFromResId(R.string.menu_view_profile)) { onUser(user.id) }
        ), title = user.name)
    }

    override fun onUser(userId: String) {
        navigable.groupAdminsFragmentOnUser(this, userId)
    }

    interface Navigable : INavigable {
        fun groupAdminsFragmentOnUser(fragment: GroupAdminsFragment, userId: String)
    }
}
