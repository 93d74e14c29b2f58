/*
 * Group members tab inside the group detail screen, loading members page by page from the group
 * service and handing navigation to its Navigable host. The add button invites members to the
 * current group, and a row click opens that user's profile. The row menu offers View profile plus,
 * depending on isAdmin, either remove and block or report. For remove and block, GroupUtils
 * receives callbacks that delete the row from the list or reinsert it at its original position.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.Group
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.utils.GroupUtils
import co.teltarex.co.view.dialogs.Dialogs

class GroupMembersTabFragment : GroupMembersFragment<GroupMembersTabFragment.Navigable>(), GroupDetailFragment.IGroupPage {

    interface Navigable : INavigable {
        fun groupMembersTabFragmentOnUser(groupMembersTabFragment: GroupMembersTabFragment, userId: String)
        fun groupMembersTabFragmentOnInviteMembers(groupMembersTabFragment: GroupMembersTabFragment, group: Group)
        fun groupMembersTabFragmentOnReportMember(groupMembersTabFragment: GroupMembersTabFragment, groupId: String,  userId: String)
    }

    override val pageParams: PageParams = PageParams(
        fragment = this,
        tabMainText = R.string.tab_title_group_members.stringFromResId(),
    )

    private val userManager = Manager.get(IUserManager::class.java)

    /**
     * One coach mark anchored to the add button; it shows while the user manager's seen flag is
     * false and sets that flag once dismissed.
     */
    override val coachMarks: List<CoachMark>
        get() = listOf(
            CoachMark(
                { !userManager.coachMarkGroupMembersSeen },
                { userManager.coachMarkGroupMembersSeen = true },
                addButton,
                R.string.coach_mark_group_members.stringFromResId(), true, true
            )
        )

    /**
     * When canLoadData() is false, it answers with an empty list instead of calling the service,
     * so the list still receives a result and shows as empty.
     */
    override fun getRemoteData(skip: Int, limit: Int, response: Response<in List<IHasId>>) {
        if (canLoadData()) {
            groupService.getGroupMembers((param as GroupMembersFragment.Param).groupId, skip, response, limit = limit)
        } else {
            response.onResponse(listOf())
        }
    }

    override val emptyDataViewConfiguration
        get() = pageEmptyDataViewConfiguration ?: BaseListFragment.EmptyDataViewConfiguration("", "", imageResourceId = null)

    /**
     * Visitors who are not signed in may still view the members tab.
     */
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    /**
     * Does nothing while the group is not yet known, since the invite flow needs the Group itself.
     */
    override fun onAddClick() {
        group?.let {
            navigable.groupMembersTabFragmentOnInviteMembers(this, it)
        }
    }

    override fun showMenu(user: User, position: Int) {
        // Guards direct calls as well, because rows for the viewer already carry no menu handler.
        if (user.isMe) {
            return
        }
        val list = mutableListOf(NamedFun(R.string.menu_view_profile.stringFromResId()) {
            navigable.groupMembersTabFragmentOnUser(this, user.id)
        })

        // Admins get remove and block; every other viewer gets only report.
        if (isAdmin) {
            // Removes with animation; with recyclerViewManager null, both this and the restore
            // step silently do nothing.
            val removeMember: (User) -> Unit = {
                recyclerViewManager?.removeData(it, animated = true)
            }

            // Puts the user back at the index the row had when the menu opened, e.g. position 3 is
            // reinserted at 3.
            val restoreMember: (User, Int) -> Unit = { user, position ->
                recyclerViewManager?.insertData(user, position)
            }

            list.add(NamedFun(R.string.group_remove_member.stringFromResId()) {
                GroupUtils.removeMember(this, (param as GroupMembersFragment.Param).groupId, user, position, removeMember, restoreMember)
            })
            list.add(NamedFun(R.string.group_block_member.stringFromResId()) {
                GroupUtils.blockMember(this, (param as GroupMembersFragment.Param).groupId, user, position, removeMember, restoreMember)
            })

        } else {
            list.add(NamedFun(R.string.menu_report.stringFromResId()) {
                navigable.groupMembersTabFragmentOnReportMember(
                    this,
                    param!!.groupId,
                    user.id
                )
            })
        }

        // The dialog is titled with the member's name, and its entries keep the order they were
        // added, starting with View profile.
        Dialogs.showListMenu(
            context,
            list,
            title = user.name
        )
    }

    override fun onUser(userId: String) {
        navigable.groupMembersTabFragmentOnUser(this, userId)
    }
}
