/*
 * Routes the user-profile screen and its child fragments to other screens. start shows
 * UserDetailFragment and passes this controller in, so callbacks from that fragment and from its
 * item, favourite, review, follower and group lists land here and open the matching flow or
 * fragment. The controller holds only userId, and the parcel methods write and read just that
 * string, so a restored controller rebuilds the same profile.
 */
package co.teltarex.co.flowController

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.fragment.userProfile.FollowersFragment
import co.teltarex.co.fragment.userProfile.InviteFriendsFragment
import co.teltarex.co.fragment.userProfile.ReviewsFragment
import co.teltarex.co.fragment.userProfile.UserDetailFragment
import co.teltarex.co.fragment.userProfile.UserFavouriteItemsFragment
import co.teltarex.co.fragment.userProfile.UserGroupsFragment
import co.teltarex.co.fragment.userProfile.UserItemsFragment
import co.teltarex.co.fragment.userProfile.editProfile.HelpFragment
import co.teltarex.co.model.User
import co.teltarex.co.utils.Navigation

class UserDetailFlowController(val userId: String) : IFlowController, UserDetailFragment.Navigable {

    /**
     * A null tab is passed on unchanged inside the Param; passing this as the navigable is what
     * links the fragment to the callbacks below.
     */
    fun start(tab: UserDetailFragment.Tab? = null) {
        Navigation.switchFragmentInActivity(activity, UserDetailFragment::class, UserDetailFragment.Param(userId, tab), this)
    }

    /**
     * After a delete, the profile is popped off the stack rather than reloaded.
     */
    override fun userDetailFragmentDidDelete(userDetailFragment: UserDetailFragment) {
        Navigation.pop(activity)
    }

    /**
     * Logout restarts MainFlowController instead of popping back to an earlier screen.
     */
    override fun userDetailFragmentDidLogout(userDetailFragment: UserDetailFragment) {
        MainFlowController().start()
    }

    override fun userDetailFragmentOnEdit(userDetailFragment: UserDetailFragment, user: User) {
        UserSettingsFlowController().start(user)
    }

    override fun userDetailFragmentOnHelp(userDetailFragment: UserDetailFragment) {
        // The help screen uses switchFragmentInActivity without an animation argument, while
        // invite friends below passes VERTICAL.
        Navigation.switchFragmentInActivity(activity, HelpFragment::class, this)
    }

    override fun userDetailFragmentOnAbout(userDetailFragment: UserDetailFragment) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The link is fixed, and the system chooses which app handles the ACTION_VIEW intent; if
        // no app can, startActivity throws ActivityNotFoundException.
        intent.data = Uri.parse("https://app.example/")
        activity.startActivity(intent)
    }

    override fun userDetailFragmentOnInviteFriends(userDetailFragment: UserDetailFragment) {
        Navigation.switchFragmentInActivity(activity, InviteFriendsFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun userDetailFragmentOnReport(userDetailFragment: UserDetailFragment, userId: String) {
        ReportFlowController().reportUser(userId)
    }

    override fun userDetailFragmentOnMessage(userDetailFragment: UserDetailFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun userItemsFragmentOnItem(userItemsFragment: UserItemsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun userItemsFragmentAddItem(userItemsFragment: UserItemsFragment) {
        AddItemFlowController().start()
    }

    override fun userFavouriteItemsFragmentOnItem(userFavouriteItemsFragment: UserFavouriteItemsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun reviewsFragmentOnItem(reviewsFragment: ReviewsFragment, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    /**
     * Opening another user's profile builds a new controller for that id, so each profile on the
     * stack keeps its own userId and callbacks.
     */
    override fun reviewsFragmentOnUser(reviewsFragment: ReviewsFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun reviewsFragmentOnReportUser(reviewsFragment: ReviewsFragment, userId: String) {
        ReportFlowController().reportUser(userId)
    }

    override fun followersFragmentOnUser(followersFragment: FollowersFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun followersFragmentOnChat(followersFragment: FollowersFragment, userId: String) {
        MessagesFlowController().startChat(userId)
    }

    override fun userGroupsFragmentOnGroup(userGroupsFragment: UserGroupsFragment, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    /**
     * Returning 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only userId is written, so createFromParcel must read exactly one string back in the
        // same order.
        parcel.writeString(userId)
    }

    companion object CREATOR : Parcelable.Creator<UserDetailFlowController> {
        override fun createFromParcel(parcel: Parcel): UserDetailFlowController {
            // The !! throws if the parcel holds a null string, so a controller is never rebuilt
            // without a user id.
            return UserDetailFlowController(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<UserDetailFlowController?> {
            return arrayOfNulls(size)
        }
    }
}
