/*
 * Routes the groups landing area. start shows the landing fragment with this object as its
 * navigation target, and the fragments call back into the overrides. Each override either swaps in
 * another fragment in the current activity or hands off to a separate flow controller. Group
 * detail requests from three different fragments all meet in onGroupDetail. Parceling writes only
 * a marker, so no state is carried across.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.group.DiscoveryGroupsFragment
import co.teltarex.co.fragment.group.GroupInvitesFragment
import co.teltarex.co.fragment.group.GroupsLandingFragment
import co.teltarex.co.fragment.group.MyGroupsFragment
import co.teltarex.co.model.Category
import co.teltarex.co.model.FilterParams
import co.teltarex.co.utils.Navigation

class GroupsLandingFlowController() : IFlowController, GroupsLandingFragment.Navigable,
    GroupInvitesFragment.Navigable {

    /**
     * Rebuilds the controller from the single marker int written by writeToParcel: 0 yields null
     * and any other value yields a fresh instance, since the class has no fields to restore.
     */
    companion object CREATOR : Parcelable.Creator<GroupsLandingFlowController> {
        override fun createFromParcel(parcel: Parcel): GroupsLandingFlowController? {
            return if (parcel.readInt() == 0) return null
            else GroupsLandingFlowController()
        }

        override fun newArray(size: Int): Array<GroupsLandingFlowController?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Needs a BaseActivity to be current, because activity comes from the getter in
     * IFlowController.
     */
    fun start() {
        Navigation.switchFragmentInActivity(activity, GroupsLandingFragment::class, navigable = this)
    }

    override fun groupsLandingFragmentOnCreateGroup(groupsLandingFragment: GroupsLandingFragment) {
        CreateGroupFlowController().start()
    }

    override fun myGroupsFragmentOnGroupDetail(myGroupsFragment: MyGroupsFragment, groupId: String) {
        onGroupDetail(groupId)
    }

    override fun myGroupsFragmentOnCreateGroup(myGroupsFragment: MyGroupsFragment) {
        CreateGroupFlowController().start()
    }

    override fun myGroupsFragmentOnGroupInvites(myGroupsFragment: MyGroupsFragment) {
        // Passing this as navigable makes GroupInvitesFragment report group taps back to
        // groupInvitesFragmentOnGroupDetail.
        Navigation.switchFragmentInActivity(activity, GroupInvitesFragment::class, navigable = this)
    }

    override fun discoveryGroupsFragmentOnViewAll(
        discoveryGroupsFragment: DiscoveryGroupsFragment,
        category: Category
    ) {
        // Opens a group search with an empty first argument, narrowed to the tapped category.
        FeedSearchFlowController().start(FilterParams("", type = FilterParams.Type.GROUPS, category = category))
    }

    override fun discoveryGroupsFragmentOnGroupDetail(
        discoveryGroupsFragment: DiscoveryGroupsFragment,
        groupId: String
    ) {
        onGroupDetail(groupId)
    }

    override fun groupInvitesFragmentOnGroupDetail(
        groupInvitesFragment: GroupInvitesFragment,
        groupId: String
    ) {
        onGroupDetail(groupId)
    }

    private fun onGroupDetail(groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 so that createFromParcel returns a new instance instead of null.
        parcel.writeInt(1)
    }
}
