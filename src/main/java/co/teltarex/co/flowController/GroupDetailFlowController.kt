/*
 * Routes navigation for the group-detail area of the app. It is passed as the Navigable to every
 * fragment it opens, so user actions on those screens call back here. Each handler then does one
 * of three things: pushes another fragment through Navigation.switchFragmentInActivity with this
 * same controller, pops the stack, or hands off to a separate flow controller for items, users,
 * messages, reports or editing. start() opens the first screen, GroupDetailFragment. The only
 * state is groupId, which is also all that gets parceled.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.getPreviousOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.group.AddItemsToGroupFragment
import co.teltarex.co.fragment.group.AddItemsToGroupListFragment
import co.teltarex.co.fragment.group.GroupAddRequestFragment
import co.teltarex.co.fragment.group.GroupAdminsFragment
import co.teltarex.co.fragment.group.GroupDetailFragment
import co.teltarex.co.fragment.group.GroupEditRequestFragment
import co.teltarex.co.fragment.group.GroupInfoFragment
import co.teltarex.co.fragment.group.GroupItemsFragment
import co.teltarex.co.fragment.group.GroupMembersFragment
import co.teltarex.co.fragment.group.GroupMembersTabFragment
import co.teltarex.co.fragment.group.GroupNotificationsFragment
import co.teltarex.co.fragment.group.GroupRequestDetailFragment
import co.teltarex.co.fragment.group.GroupRequestsFragment
import co.teltarex.co.fragment.group.InviteMembersToGroupFragment
import co.teltarex.co.fragment.group.ShareGroupFragment
import co.teltarex.co.model.Group
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.utils.Navigation

/**
 * groupId is read only by start() and writeToParcel(). Every other handler takes its group or id
 * from the fragment that calls it.
 */
class GroupDetailFlowController(val groupId: String) :
    IFlowController,
    GroupDetailFragment.Navigable,
    InviteMembersToGroupFragment.Navigable,
    GroupInfoFragment.Navigable,
    GroupNotificationsFragment.Navigable,
    AddItemsToGroupFragment.Navigable,
    GroupRequestDetailFragment.Navigable,
    GroupAddRequestFragment.Navigable,
    GroupEditRequestFragment.Navigable,
    GroupAdminsFragment.Navigable {

    /**
     * Call this first: it opens the entry screen and gives it this controller as its Navigable,
     * which ties every later screen in the flow back here. A null tab is passed unchanged inside
     * the Param.
     */
    fun start(tab: GroupDetailFragment.Tab? = null) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupDetailFragment::class,
            GroupDetailFragment.Param(groupId, tab),
            navigable = this
        )
    }

    override fun groupDetailFragmentDidFinish(groupDetailFragment: GroupDetailFragment) {
        Navigation.pop(activity)
    }

    /**
     * The info screen receives the whole Group rather than its id.
     * groupNotificationsFragmentDidFinish later writes postNotifications on the group held in this
     * fragment's param.
     */
    override fun groupDetailFragmentOnGroupInfo(groupDetailFragment: GroupDetailFragment, group: Group) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupInfoFragment::class,
            GroupInfoFragment.Param(group),
            navigable = this
        )
    }

    /**
     * The invite screen is opened the same way, with Param(group.id, group), from the detail
     * screen, the members tab and the info screen. A change to its arguments has to be made in all
     * three places.
     */
    override fun groupDetailFragmentOnInviteMembers(groupDetailFragment: GroupDetailFragment, group: Group) {
        Navigation.switchFragmentInActivity(
            activity,
            InviteMembersToGroupFragment::class,
            InviteMembersToGroupFragment.Param(group.id, group),
            navigable = this
        )
    }

    /**
     * Editing goes to a separate flow controller, and only the group is passed to it, not this
     * controller.
     */
    override fun groupDetailFragmentOnEditGroup(groupDetailFragment: GroupDetailFragment, group: Group) {
        EditGroupFlowController().start(group)
    }

    override fun groupItemsFragmentOnItem(groupItemsFragment: GroupItemsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    /**
     * The groupId parameter here shadows the class property, so the id forwarded is the one
     * reported by GroupItemsFragment. The vertical animation is the same one the share screens
     * use.
     */
    override fun groupItemsFragmentOnAddItemsToGroup(groupItemsFragment: GroupItemsFragment, groupId: String) {
        Navigation.switchFragmentInActivity(
            activity,
            AddItemsToGroupFragment::class,
            AddItemsToGroupFragment.Param(groupId),
            navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    override fun groupRequestsFragmentOnUser(groupRequestsFragment: GroupRequestsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun groupRequestsFragmentOnGroupRequest(
        groupRequestsFragment: GroupRequestsFragment,
        groupRequest: GroupRequest
    ) {
        // The GroupRequest itself is passed as the fragment argument rather than wrapped in a
        // Param, as is also done for the edit-request screen.
        Navigation.switchFragmentInActivity(
            activity,
            GroupRequestDetailFragment::class,
            groupRequest,
            navigable = this
        )
    }

    override fun groupRequestsFragmentOnMessage(groupRequestsFragment: GroupRequestsFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun groupRequestsFragmentOnAddRequest(groupRequestsFragment: GroupRequestsFragment, groupId: String) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupAddRequestFragment::class,
            GroupAddRequestFragment.Param(groupId),
            navigable = this
        )
    }

    override fun groupRequestsFragmentOnEditRequest(
        groupRequestsFragment: GroupRequestsFragment,
        request: GroupRequest
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupEditRequestFragment::class,
            request,
            navigable = this
        )
    }

    /**
     * This makes the same report call as groupMembersTabFragmentOnReportMember, so a report raised
     * from the requests list or the members tab follows one path.
     */
    override fun groupRequestsFragmentOnReportGroupMember(
        groupRequestsFragment: GroupRequestsFragment,
        groupId: String,
        userId: String
    ) {
        ReportFlowController().reportGroupMember(groupId, userId)
    }

    override fun groupMembersTabFragmentOnUser(groupMembersTabFragment: GroupMembersTabFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun groupMembersTabFragmentOnInviteMembers(groupMembersTabFragment: GroupMembersTabFragment, group: Group) {
        Navigation.switchFragmentInActivity(
            activity,
            InviteMembersToGroupFragment::class,
            InviteMembersToGroupFragment.Param(group.id, group),
            navigable = this
        )
    }

    override fun groupMembersTabFragmentOnReportMember(
        groupMembersTabFragment: GroupMembersTabFragment,
        groupId: String,
        userId: String
    ) {
        ReportFlowController().reportGroupMember(groupId, userId)
    }

    override fun inviteMembersToGroupFragmentDidFinish(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        Navigation.pop(activity)
    }

    /**
     * Closing has the same effect as finishing: both just pop the invite screen.
     */
    override fun inviteMembersToGroupFragmentDidClose(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        Navigation.pop(activity)
    }

    override fun inviteMembersToGroupFragmentOnShare(
        inviteMembersToGroupFragment: InviteMembersToGroupFragment,
        group: Group
    ) {
        // ShareGroupFragment takes a ShareFragment.Param, and the same call is made from
        // groupInfoFragmentOnShareGroup.
        Navigation.switchFragmentInActivity(
            activity,
            ShareGroupFragment::class,
            ShareFragment.Param(group),
            navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    /**
     * After leaving a group, both the info screen and the detail screen should go. This asks
     * Navigation for the entry before GroupDetailFragment and pops back to it. If no such entry is
     * found, nothing is popped.
     */
    override fun groupInfoFragmentDidLeftGroup(groupInfoFragment: GroupInfoFragment) {
        Navigation.getPreviousOf(GroupDetailFragment::class, activity)?.let {
            Navigation.popToFragment(it, activity)
        }
    }

    override fun groupInfoFragmentOnInviteMembers(groupInfoFragment: GroupInfoFragment, group: Group) {
        Navigation.switchFragmentInActivity(
            activity,
            InviteMembersToGroupFragment::class,
            InviteMembersToGroupFragment.Param(group.id, group),
            navigable = this
        )
    }

    override fun groupInfoFragmentOnGroupAdmins(groupInfoFragment: GroupInfoFragment, groupId: String) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupAdminsFragment::class,
            GroupMembersFragment.Param(groupId),
            navigable = this
        )
    }

    override fun groupInfoFragmentOnGroupNotification(
        groupInfoFragment: GroupInfoFragment,
        groupId: String,
        notification: Group.PostNotification
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            GroupNotificationsFragment::class,
            GroupNotificationsFragment.Param(groupId, notification),
            navigable = this
        )
    }

    override fun groupInfoFragmentOnShareGroup(groupInfoFragment: GroupInfoFragment, group: Group) {
        Navigation.switchFragmentInActivity(
            activity,
            ShareGroupFragment::class,
            ShareFragment.Param(group),
            navigable = this,
            animation = Navigation.Animation.VERTICAL
        )
    }

    override fun groupInfoFragmentOnReportGroup(groupInfoFragment: GroupInfoFragment, groupId: String) {
        ReportFlowController().reportGroup(groupId)
    }

    /**
     * The lookup runs before the pop, while this screen is still on top and the info screen is
     * beneath it. The value stored is the enum's ordinal, so a setting with ordinal 2 sets
     * postNotifications to 2. If no GroupInfoFragment is found, or its param or group is null, the
     * safe-call chain skips the update, but the pop still runs.
     */
    override fun groupNotificationsFragmentDidFinish(
        groupNotificationsFragment: GroupNotificationsFragment,
        notification: Group.PostNotification
    ) {
        // Keep the group shown on the info screen in sync with the chosen setting
        (Navigation.getLast(GroupInfoFragment::class, activity) as GroupInfoFragment?)
            ?.param?.group?.postNotifications = notification.ordinal
        Navigation.pop(activity)
    }

    override fun addItemsToGroupFragmentDidFinish(addItemsToGroupFragment: AddItemsToGroupFragment) {
        Navigation.pop(activity)
    }

    /**
     * This callback comes from the list screen shown inside the add-items flow. It starts a fresh
     * add-item flow rather than pushing a screen from here.
     */
    override fun addItemsToGroupListFragmentOnAddItem(addItemsToGroupListFragment: AddItemsToGroupListFragment) {
        AddItemFlowController().start()
    }

    override fun groupRequestDetailFragmentOnMessage(
        groupRequestDetailFragment: GroupRequestDetailFragment,
        userId: String
    ) {
        MessagesFlowController().startChat(userId)
    }

    override fun groupRequestDetailFragmentOnUser(
        groupRequestDetailFragment: GroupRequestDetailFragment,
        userId: String
    ) {
        UserDetailFlowController(userId).start()
    }

    override fun groupAddRequestFragmentDidFinish(groupAddRequestFragment: GroupAddRequestFragment) {
        Navigation.pop(activity)
    }

    override fun groupEditRequestFragmentDidFinish(groupEditRequestFragment: GroupEditRequestFragment) {
        Navigation.pop(activity)
    }

    override fun groupAdminsFragmentOnUser(groupAdminsFragment: GroupAdminsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    /**
     * A value of 0 tells Parcelable that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Exactly one string is written. createFromParcel reads exactly one string back, so the two
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupDetailFlowController> =
            object : Parcelable.Creator<GroupDetailFlowController> {
                override fun createFromParcel(parcel: Parcel): GroupDetailFlowController {
                    // The !! throws if the string read back is null. It cannot be null when the
                    // parcel came from writeToParcel, because groupId has a non-null String type.
                    return GroupDetailFlowController(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<GroupDetailFlowController?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
