/*
 * Runs the account-settings screens. start opens the settings fragment with a User as its param,
 * and each settings callback pushes an editor fragment or a sub-flow with this controller as its
 * navigable. When an editor reports back, the matching DidFinish handler writes the new value onto
 * the User held by that settings fragment and pops back. The controller keeps no fields of its
 * own; the user property reads and writes through the last UserSettingsFragment that
 * Navigation.getLast returns. Logging out or deleting the account hands control to
 * MainFlowController, and the Parcelable members let the controller be rebuilt from a parcel.
 */
package co.teltarex.co.flowController

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.extension.getLast
import co.teltarex.co.extension.popToFragment
import co.teltarex.co.fragment.GetLocationFragment
import co.teltarex.co.fragment.userProfile.InviteFriendsFragment
import co.teltarex.co.fragment.userProfile.editProfile.ChangePasswordFragment
import co.teltarex.co.fragment.userProfile.editProfile.DeleteAccountFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditEmailFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditFavouriteCategoriesFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditNameFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditProfilePictureFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditUniCourseFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditUserLocationFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditUsernameFragment
import co.teltarex.co.fragment.userProfile.editProfile.EditYearOfStudyFragment
import co.teltarex.co.fragment.userProfile.editProfile.EmailSettingsFragment
import co.teltarex.co.fragment.userProfile.editProfile.HelpFragment
import co.teltarex.co.fragment.userProfile.editProfile.NotificationSettingsFragment
import co.teltarex.co.fragment.userProfile.editProfile.UserSettingsFragment
import co.teltarex.co.model.Location
import co.teltarex.co.model.University
import co.teltarex.co.model.User
import co.teltarex.co.utils.Navigation

class UserSettingsFlowController(

) : IFlowController,
    UserSettingsFragment.Navigable,
    EditProfilePictureFragment.Navigable,
    GetImagesFlowController.Navigable,
    EditEmailFragment.Navigable,
    EditNameFragment.Navigable,
    EditUsernameFragment.Navigable,
    UniversityFlowController.Navigable,
    EditYearOfStudyFragment.Navigable,
    EditUniCourseFragment.Navigable,
    GetLocationFragment.Navigable,
    EditFavouriteCategoriesFragment.Navigable,
    VerificationsFlowController.Navigable,
    NotificationSettingsFragment.Navigable,
    ChangePasswordFragment.Navigable
{

    // Computed property with no backing field: both accessors go through the most recent
    // UserSettingsFragment's param, so that fragment stays the single owner of the User. If
    // getLast yields null, the getter returns null and the setter does nothing, so every user?.x =
    // ... below also does nothing.
    private var user: User?
    get() {
        return Navigation.getLast(UserSettingsFragment::class, activity)?.param
    }
    set(v) {
        Navigation.getLast(UserSettingsFragment::class, activity)?.param = v
    }


    // Opens the settings fragment with the given User as its param. A null user selects
    // Animation.NONE and a non-null one selects HORIZONTAL, so start(null) shows the screen
    // without a slide.
    fun start(user: User?) {
        Navigation.switchFragmentInActivity(
            activity,
            UserSettingsFragment::class,
            user,
            this,
            if (user == null) Navigation.Animation.NONE else Navigation.Animation.HORIZONTAL
        )
    }

    // Each userSettingsFragmentEdit* callback wraps the current value in the editor's Param and
    // pushes that editor with this controller as navigable. The editor's result then arrives at
    // the matching DidFinish handler in the Edit properties region.
    override fun userSettingsFragmentEditProfilePicture(
        userSettingsFragment: UserSettingsFragment,
        userId: String,
        profilePictureUrl: String
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditProfilePictureFragment::class,
            EditProfilePictureFragment.Param(userId, profilePictureUrl),
            this
        )
    }

    override fun userSettingsFragmentEditEmail(
        userSettingsFragment: UserSettingsFragment, email: String
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditEmailFragment::class,
            EditEmailFragment.Param(email),
            this
        )
    }

    override fun userSettingsFragmentEditName(
        userSettingsFragment: UserSettingsFragment,
        name: String
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditNameFragment::class,
            EditNameFragment.Param(name),
            this
        )
    }

    override fun userSettingsFragmentEditUsername(
        userSettingsFragment: UserSettingsFragment,
        username: String
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditUsernameFragment::class,
            EditUsernameFragment.Param(username),
            this
        )
    }

    override fun userSettingsFragmentEditUniversity(
        userSettingsFragment: UserSettingsFragment,
        university: University?
    ) {
        // University editing runs as its own flow controller, which reports back through
        // universityFlowControllerDidFinish or universityFlowControllerDidCancel.
        UniversityFlowController(this).startEditing(university)
    }

    // A chosen university restarts the main flow's inner navigation with the settings key, instead
    // of writing the value onto the held User as the other editors do. A null result only pops
    // back to the existing settings fragment.
    override fun universityFlowControllerDidFinish(university: University?) {
        if (university != null)
            MainFlowController().startInner("inner_navigation_settings")
        else
            Navigation.popToFragment(UserSettingsFragment::class, activity)
    }

    // Cancelling pops back to the settings fragment, which removes the screens the university flow
    // pushed above it.
    override fun universityFlowControllerDidCancel() {
        Navigation.popToFragment(UserSettingsFragment::class, activity)
    }

    override fun userSettingsFragmentEditUniversityYear(
        userSettingsFragment: UserSettingsFragment,
        yearOfStudy: University.YearOfStudy?
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditYearOfStudyFragment::class,
            EditYearOfStudyFragment.Param(yearOfStudy),
            this
        )
    }

    override fun userSettingsFragmentEditUniversityCourse(
        userSettingsFragment: UserSettingsFragment,
        course: String
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditUniCourseFragment::class,
            EditUniCourseFragment.Param(course),
            this
        )
    }

    override fun userSettingsFragmentEditLocation(
        userSettingsFragment: UserSettingsFragment,
        location: Location
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditUserLocationFragment::class,
            EditUserLocationFragment.Param(location),
            this
        )
    }

    override fun userSettingsFragmentEditFavouriteCategories(
        userSettingsFragment: UserSettingsFragment,
        categories: Array<Int>
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EditFavouriteCategoriesFragment::class,
            EditFavouriteCategoriesFragment.Param(categories),
            this
        )
    }

    override fun userSettingsFragmentEditVerifications(
        userSettingsFragment: UserSettingsFragment
    ) {
        // The verifications flow receives the current User, and its result comes back in
        // verificationsFlowControllerDidFinish.
        VerificationsFlowController(this).start(user!!)
    }

    override fun userSettingsFragmentEditPushNotifications(
        userSettingsFragment: UserSettingsFragment,
        notifications: Array<Int>
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            NotificationSettingsFragment::class,
            NotificationSettingsFragment.Param(notifications),
            this
        )
    }

    override fun userSettingsFragmentEditEmailNotifications(
        userSettingsFragment: UserSettingsFragment,
        notifications: Array<Int>
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            EmailSettingsFragment::class,
            NotificationSettingsFragment.Param(notifications),
            this
        )
    }

    override fun userSettingsFragmentEditPassword(
        userSettingsFragment: UserSettingsFragment
    ) {
        // The password, delete and help screens take no Param, so this shorter call form is used
        // for them.
        Navigation.switchFragmentInActivity(
            activity,
            ChangePasswordFragment::class,
            this
        )
    }

    override fun userSettingsFragmentOnDeleteAccount(
        userSettingsFragment: UserSettingsFragment
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            DeleteAccountFragment::class,
            this
        )
    }

    override fun userSettingsFragmentOnHelp(
        userSettingsFragment: UserSettingsFragment
    ) {
        Navigation.switchFragmentInActivity(
            activity,
            HelpFragment::class,
            this
        )
    }

    override fun userSettingsFragmentOnAbout(
        userSettingsFragment: UserSettingsFragment
    ) {
        // About leaves the app: an ACTION_VIEW intent for this address lets the system pick an app
        // that can handle it, such as a browser.
        val url = "https://company.example/"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    override fun userSettingsFragmentOnInvite(
        userSettingsFragment: UserSettingsFragment
    ) {
        // Unlike the other pushes here, Invite passes Animation.VERTICAL explicitly.
        Navigation.switchFragmentInActivity(
            activity,
            InviteFriendsFragment::class,
            this,
            Navigation.Animation.VERTICAL
        )
    }

    override fun userSettingsFragmentDidLogOut(userSettingsFragment: UserSettingsFragment) {
        // Logging out and a finished account deletion both call MainFlowController.start instead
        // of popping back.
        MainFlowController().start()
    }

    override fun deleteAccountFragmentDidDelete(deleteAccountFragment: DeleteAccountFragment) {
        MainFlowController().start()
    }

    override fun editProfilePictureFragmentGetImage(editProfilePictureFragment: EditProfilePictureFragment) {
        // The image picker reports through getImagesFlowControllerDidFinish, which hands the
        // result to the open picture editor.
        GetImagesFlowController(navigable = this).start()
    }

    override fun editProfilePictureFragmentDidFinish(
        editProfilePictureFragment: EditProfilePictureFragment,
        pictureUrl: String
    ) {
        // Updates the shared User in place before popping, so the settings fragment revealed by
        // the pop already holds the new URL.
        user?.pictureUrl = pictureUrl
        Navigation.pop(activity)
    }

    override fun getImagesFlowControllerDidFinish(
        getImagesFlowController: GetImagesFlowController,
        cacheKeys: List<String>
    ) {
        // Only the first cache key is used. first() throws NoSuchElementException when cacheKeys
        // is empty, and the call is skipped when no EditProfilePictureFragment is found.
        Navigation.getLast(
            EditProfilePictureFragment::class,
            activity
        )?.setCacheKey(cacheKeys.first())
    }

    // region Edit properties
    override fun editEmailFragmentDidFinish(
        editEmailFragment: EditEmailFragment,
        email: String
    ) {
        // Every handler in this region follows the same pattern: it mutates the User held by the
        // settings fragment, then pops the editor so the settings screen is shown again with the
        // new value.
        user?.email = email
        Navigation.pop(activity)
    }

    override fun editNameFragmentDidFinish(
        editNameFragment: EditNameFragment,
        name: String
    ) {
        user?.name = name
        Navigation.pop(activity)
    }

    override fun editUsernameFragmentDidFinish(
        editUsernameFragment: EditUsernameFragment,
        username: String
    ) {
        // The username editor's result is stored in the User's nickname field.
        user?.nickname = username
        Navigation.pop(activity)
    }

    override fun editYearOfStudyFragmentDidFinish(
        editYearOfStudyFragment: EditYearOfStudyFragment,
        year: University.YearOfStudy
    ) {
        user?.universityYearOfStudy= year
        Navigation.pop(activity)
    }

    override fun editUniCourseFragmentDidFinish(
        editUniCourseFragment: EditUniCourseFragment,
        course: String
    ) {
        user?.universityCourse = course
        Navigation.pop(activity)
    }

    override fun getLocationFragmentDidFinish(
        getLocationFragment: GetLocationFragment,
        location: Location
    ) {
        // The location result arrives through GetLocationFragment's callback and is stored in the
        // User's location.
        user?.location = location
        Navigation.pop(activity)
    }

    override fun editFavouriteCategoriesFragmentDidFinish(
        editFavouriteCategoriesFragment: EditFavouriteCategoriesFragment,
        categories: Array<Int>
    ) {
        user?.favouriteNewCategories = categories
        Navigation.pop(activity)
    }

    override fun verificationsFlowControllerDidFinish(
        verificationsFlowController: VerificationsFlowController,
        user: User
    ) {
        // Unlike the other handlers, this one assigns a whole new User through the setter,
        // replacing the settings fragment's param instead of mutating it.
        this.user = user
        Navigation.pop(activity)
    }

    override fun notificationSettingsFragmentDidFinish(
        notificationSettingsFragment: NotificationSettingsFragment,
        notifications: Array<Int>
    ) {
        user?.notificationSettings = notifications
        Navigation.pop(activity)
    }

    override fun changePasswordFragmentDidFinish(changePasswordFragment: ChangePasswordFragment) {
        // A password change stores nothing on the User; the handler only pops back.
        Navigation.pop(activity)
    }
    // endregion

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes only a marker value of 1, because the controller has no fields to save.
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<UserSettingsFlowController> {
        override fun createFromParcel(parcel: Parcel): UserSettingsFlowController? {
            // Reads the marker written by writeToParcel. A 1 is non-zero and yields a fresh
            // controller, while a 0 would yield null.
            val notNull = parcel.readInt()
            return if (notNull != 0) UserSettingsFlowController()
            else null
        }

        override fun newArray(size: Int): Array<UserSettingsFlowController?> {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            return arrayOfNulls(size)
        }
    }
}
