/*
 * Handles the navigation callbacks of the group-editing screens. Each request from
 * EditGroupFragment opens a sub-screen through Navigation.switchFragmentInActivity, with this
 * controller as that screen's navigable, so the screen's result comes back here. When an edit
 * screen finishes, the new value is written into the Group held as the param of the
 * EditGroupFragment that Navigation.getLast returns, and then the edit screen is popped. Taps on
 * members, admins, requests and reported users start separate user-detail or messaging
 * controllers. The controller declares no stored fields, so parceling it writes only a presence
 * marker.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.getPreviousOf
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.GetLocationFragment
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.fragment.group.EditGroupCategoryFragment
import co.teltarex.co.fragment.group.EditGroupDescriptionFragment
import co.teltarex.co.fragment.group.EditGroupFragment
import co.teltarex.co.fragment.group.EditGroupLocationFragment
import co.teltarex.co.fragment.group.EditGroupNameFragment
import co.teltarex.co.fragment.group.EditGroupPrivacyFragment
import co.teltarex.co.fragment.group.GroupAdminsFragment
import co.teltarex.co.fragment.group.GroupDetailFragment
import co.teltarex.co.fragment.group.GroupMemberRequestsFragment
import co.teltarex.co.fragment.group.GroupMembersAdministrationFragment
import co.teltarex.co.fragment.group.GroupReportedUsersFragment
import co.teltarex.co.fragment.group.InviteMembersToGroupFragment
import co.teltarex.co.fragment.group.ShareGroupFragment
import co.teltarex.co.model.Category
import co.teltarex.co.model.Group
import co.teltarex.co.model.Location
import co.teltarex.co.utils.Navigation

/**
 * Implements one Navigable interface per screen it drives, so a single instance receives the
 * callbacks of the whole edit flow.
 */
class EditGroupFlowController: IFlowController, EditGroupFragment.Navigable, InviteMembersToGroupFragment.Navigable,
        GetImagesFlowController.Navigable, EditGroupNameFragment.Navigable, EditGroupDescriptionFragment.Navigable,
        EditGroupPrivacyFragment.Navigable, EditGroupCategoryFragment.Navigable, GetLocationFragment.Navigable,
        GroupMembersAdministrationFragment.Navigable, GroupMemberRequestsFragment.Navigable,
        GroupReportedUsersFragment.Navigable {

    /**
     * Shows EditGroupFragment with the group as its param. Later reads and writes through the
     * group property depend on that fragment still being found by Navigation.getLast.
     */
    fun start(group: Group) {
        Navigation.switchFragmentInActivity(activity, EditGroupFragment::class, group, this)
    }

    override fun editGroupFragmentOnInviteMembers(editGroupFragment: EditGroupFragment, group: Group) {
        // Unlike the field editors, which get only an id plus one current value, the invite screen
        // receives the whole Group as well as its id.
        Navigation.switchFragmentInActivity(activity, InviteMembersToGroupFragment::class, InviteMembersToGroupFragment.Param(group.id, group), this)
    }

    override fun editGroupFragmentOnGetImages(editGroupFragment: EditGroupFragment) {
        // Image picking runs as its own flow controller, and its result arrives in
        // getImagesFlowControllerDidFinish.
        GetImagesFlowController(navigable = this).start()
    }

    /**
     * Each field editor gets the group id plus the current value of its field, and reports back
     * through the matching DidFinish callback below.
     */
    override fun editGroupFragmentOnEditName(editGroupFragment: EditGroupFragment, groupId: String, name: String) {
        Navigation.switchFragmentInActivity(activity, EditGroupNameFragment::class, EditGroupNameFragment.Param(groupId, name), this)
    }

    override fun editGroupFragmentOnEditDescription(editGroupFragment: EditGroupFragment, groupId: String, description: String) {
        Navigation.switchFragmentInActivity(activity, EditGroupDescriptionFragment::class, EditGroupDescriptionFragment.Param(groupId, description), this)
    }

    override fun editGroupFragmentOnEditPrivacy(editGroupFragment: EditGroupFragment, groupId: String, privacy: Group.Privacy) {
        Navigation.switchFragmentInActivity(activity, EditGroupPrivacyFragment::class, EditGroupPrivacyFragment.Param(groupId, privacy), this)
    }

    override fun editGroupFragmentOnEditCategory(editGroupFragment: EditGroupFragment, groupId: String, category: Category) {
        Navigation.switchFragmentInActivity(activity, EditGroupCategoryFragment::class, EditGroupCategoryFragment.Param(groupId, category), this)
    }

    override fun editGroupFragmentOnEditLocation(editGroupFragment: EditGroupFragment, groupId: String, location: Location?) {
        // A null location is passed through unchanged, and editGroupLocationFragmentDidFinish may
        // also hand back null.
        Navigation.switchFragmentInActivity(activity, EditGroupLocationFragment::class, EditGroupLocationFragment.Param(groupId, location), this)
    }

    override fun editGroupFragmentOnMembersAdministration(editGroupFragment: EditGroupFragment, groupId: String) {
        Navigation.switchFragmentInActivity(activity, GroupMembersAdministrationFragment::class, GroupMembersAdministrationFragment.Param(groupId), this)
    }

    override fun editGroupFragmentOnMemberRequests(editGroupFragment: EditGroupFragment, groupId: String) {
        Navigation.switchFragmentInActivity(activity, GroupMemberRequestsFragment::class, GroupMemberRequestsFragment.Param(groupId), this)
    }

    override fun editGroupFragmentOnReportedUsers(editGroupFragment: EditGroupFragment, groupId: String) {
        Navigation.switchFragmentInActivity(activity, GroupReportedUsersFragment::class, GroupReportedUsersFragment.Param(groupId), this)
    }

    override fun editGroupFragmentDidLeftGroup(editGroupFragment: EditGroupFragment) {
        // Pops back to the GroupDetailFragment entry that Navigation.getPreviousOf finds. If it
        // finds none, nothing happens and the current screen stays.
        Navigation.getPreviousOf(GroupDetailFragment::class, activity)?.let {
            Navigation.popToFragment(it, activity)
        }
    }

    override fun inviteMembersToGroupFragmentDidFinish(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        Navigation.pop(activity)
    }

    /**
     * Closing the invite screen is handled the same way as finishing it: a single pop.
     */
    override fun inviteMembersToGroupFragmentDidClose(inviteMembersToGroupFragment: InviteMembersToGroupFragment) {
        Navigation.pop(activity)
    }

    override fun inviteMembersToGroupFragmentOnShare(inviteMembersToGroupFragment: InviteMembersToGroupFragment, group: Group) {
        // This is the only switch in this class that passes an explicit animation,
        // Navigation.Animation.VERTICAL.
        Navigation.switchFragmentInActivity(activity, ShareGroupFragment::class, ShareFragment.Param(group), this, Navigation.Animation.VERTICAL)
    }

    /**
     * Uses only the first cache key. An empty list makes first() throw NoSuchElementException. If
     * no EditGroupFragment is found, the image is dropped silently.
     */
    override fun getImagesFlowControllerDidFinish(getImagesFlowController: GetImagesFlowController, cacheKeys: List<String>) {
        (Navigation.getLast(EditGroupFragment::class, activity) as EditGroupFragment?)?.editGroupImage(cacheKeys.first())
    }

    override fun editGroupNameFragmentDidFinish(editGroupNameFragment: EditGroupNameFragment, name: String) {
        // This reads the param through the group getter and mutates that Group in place, so the
        // setter is never called. If no EditGroupFragment is found, the assignment is skipped but
        // the pop still runs.
        group?.name = name
        Navigation.pop(activity)
    }

    override fun editGroupDescriptionFragmentDidFinish(editGroupDescriptionFragment: EditGroupDescriptionFragment, description: String) {
        group?.description = description
        Navigation.pop(activity)
    }

    override fun editGroupPrivacyFragmentDidFinish(editGroupPrivacyFragment: EditGroupPrivacyFragment, privacy: Group.Privacy) {
        // The privacy choice is stored as the group's public Boolean through Privacy.toBoolean.
        group?.public = privacy.toBoolean()
        Navigation.pop(activity)
    }

    override fun editGroupCategoryFragmentDidFinish(editGroupCategoryFragment: EditGroupCategoryFragment, category: Category) {
        group?.newCategory = category
        Navigation.pop(activity)
    }

    override fun editGroupLocationFragmentDidFinish(editGroupLocationFragment: EditGroupLocationFragment, location: Location?) {
        // A null result is assigned as is, so the group's location becomes null.
        group?.location = location
        Navigation.pop(activity)
    }

    override fun editGroupLocationFragmentGetLocation(editGroupLocationFragment: EditGroupLocationFragment) {
        // Opens the location picker above the location editor. The picked value is delivered in
        // getLocationFragmentDidFinish.
        Navigation.switchFragmentInActivity(activity, GetLocationFragment::class, GetLocationFragment.Param(), this)
    }

    override fun getLocationFragmentDidFinish(getLocationFragment: GetLocationFragment, location: Location) {
        (Navigation.getLast(EditGroupLocationFragment::class, activity) as EditGroupLocationFragment?)?.updateLocation(location)
        // The picked location is pushed into the EditGroupLocationFragment found by getLast before
        // the picker is popped. If that editor is not found, the location is lost, but the pop
        // still happens.
        Navigation.pop(activity)
    }

    /**
     * The member-administration, request and reported-user screens all hand off to other flow
     * controllers. User taps start UserDetailFlowController, and message taps start a chat through
     * MessagesFlowController.
     */
    override fun membersFragmentOnUser(membersFragment: GroupMembersAdministrationFragment.MembersFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun membersFragmentOnMessage(membersFragment: GroupMembersAdministrationFragment.MembersFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun adminsFragmentOnMessage(adminsFragment: GroupMembersAdministrationFragment.AdminsFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun groupAdminsFragmentOnUser(groupAdminsFragment: GroupAdminsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun blockedFragmentOnUser(blockedFragment: GroupMembersAdministrationFragment.BlockedFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun groupMemberRequestsFragmentOnUser(groupMemberRequestsFragment: GroupMemberRequestsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun groupReportedUsersFragmentOnUser(groupReportedUsersFragment: GroupReportedUsersFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    /**
     * This is a computed property with no backing field. Every read and write goes to the param of
     * the EditGroupFragment that Navigation.getLast returns. When no such fragment is found, it
     * reads null and writes are dropped.
     */
    private var group: Group?
    get() = (Navigation.getLast(EditGroupFragment::class, activity) as EditGroupFragment?)?.param
    set(group) { (Navigation.getLast(EditGroupFragment::class, activity) as EditGroupFragment?)?.param = group }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No state is parceled: only the marker 1 is written. createFromParcel reads the marker back
     * and builds a fresh controller, so nothing survives except the controller's existence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<EditGroupFlowController> = object : Parcelable.Creator<EditGroupFlowController> {
            override fun createFromParcel(source: Parcel): EditGroupFlowController? {
                val hasValue = source.readInt()
                // Any nonzero marker yields a new instance, while 0 yields null. writeToParcel
                // only ever writes 1.
                return if (hasValue != 0) {
                    EditGroupFlowController()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<EditGroupFlowController?> {
                return arrayOfNulls(size)
            }
        }
    }
}
