/*
 * Drives navigation from the profile screen. The controller builds the profile page with itself as
 * its navigable. Each ProfileFragment callback then either pushes another fragment into the
 * current activity or starts a separate flow controller. It is also the navigable of the developer
 * options page it opens. It keeps no state, so parceling writes only a marker int.
 */
package co.teltarex.co.flowController

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.fragment.DevOptionsFragment
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.userProfile.InviteFriendsFragment
import co.teltarex.co.fragment.userProfile.ProfileFragment
import co.teltarex.co.fragment.userProfile.editProfile.HelpFragment
import co.teltarex.co.model.User
import co.teltarex.co.utils.Navigation

class ProfileFlowController() : CreatesFlowControllerRootPage, Parcelable, IFlowController,
    ProfileFragment.Navigable, DevOptionsFragment.Navigable {

    /**
     * Passes this as the navigable so ProfileFragment callbacks land in this controller.
     */
    override fun createRootPage(): IPage = Navigation.createBaseFragment(ProfileFragment::class, this)

    override fun profileFragmentOnUser(profileFragment: ProfileFragment, userId: String) {
        UserDetailFlowController(userId).start()
    }

    override fun profileFragmentOnLogin(profileFragment : ProfileFragment) {
        LoginFlowController().startLogin()
    }

    override fun profileFragmentOnRegister(profileFragment : ProfileFragment) {
        LoginFlowController().startRegistration()
    }

    /**
     * Logging out and, below, changing the server both start the main flow instead of returning to
     * the profile page.
     */
    override fun profileFragmentDidLogOut(profileFragment : ProfileFragment) {
        MainFlowController().start()
    }

    override fun profileFragmentOnEditUser(profileFragment: ProfileFragment, user: User) {
        UserSettingsFlowController().start(user)
    }

    override fun profileFragmentOnInviteFriends(profileFragment: ProfileFragment) {
        // Pushes with the vertical animation. The help and dev options pushes pass no animation
        // argument.
        Navigation.switchFragmentInActivity(activity, InviteFriendsFragment::class, this, Navigation.Animation.VERTICAL)
    }

    override fun profileFragmentOnHelp(profileFragment: ProfileFragment) {
        Navigation.switchFragmentInActivity(activity, HelpFragment::class, this)
    }

    override fun profileFragmentOnAbout(profileFragment: ProfileFragment) {
        // Opens a fixed web address in whichever app handles ACTION_VIEW for it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/"))
        activity.startActivity(intent)
    }

    override fun profileFragmentOnGroups(profileFragment: ProfileFragment) {
        GroupsLandingFlowController().start()
    }

    override fun profileFragmentOnWallet(profileFragment: ProfileFragment) {
        WalletFlowController().start()
    }

    override fun profileFragmentOnDevOptions(profileFragment: ProfileFragment) {
        // Passing this makes devOptionsFragmentDidChangeServer below the receiver of the
        // server-change callback.
        Navigation.switchFragmentInActivity(activity, DevOptionsFragment::class, this)
    }

    override fun devOptionsFragmentDidChangeServer(devOptionsFragment: DevOptionsFragment) {
        MainFlowController().start()
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ProfileFlowController> = object : Parcelable.Creator<ProfileFlowController> {
            // A nonzero marker, which writeToParcel always writes, restores a fresh controller. A
            // zero restores null.
            override fun createFromParcel(source: Parcel): ProfileFlowController? = if (source.readInt() != 0) ProfileFlowController() else null
            override fun newArray(size: Int): Array<ProfileFlowController?> = arrayOfNulls(size)
        }
    }
}
