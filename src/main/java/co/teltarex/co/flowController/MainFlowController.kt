/*
 * Routes the main activity: `start` and `startInner` open `MainActivity` with a fresh
 * `MainFlowController`. When the activity reports it has started, `mainActivityDidStart` picks the
 * first fragment from `userManager` flags. The intro is shown once, a deprecated university
 * sign-in forces a logout and a dialog, and otherwise the main fragment is shown. The other
 * callbacks each start a separate flow controller for settings, notifications, deep-linked items
 * or groups, or adding an item.
 */
package co.teltarex.co.flowController

import co.teltarex.co.activity.MainActivity
import co.teltarex.co.fragment.MainFragment
import co.teltarex.co.fragment.intro.IntroFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Notification
import co.teltarex.co.model.UnitParcelable
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showDeprecatedUniSignedIn
import kotlinx.android.parcel.Parcelize

@Parcelize
class MainFlowController() : IFlowController, MainActivity.Navigable, IntroFragment.Navigable,
    MainFragment.Navigable {

    private val userManager = Manager.get(IUserManager::class.java)

    /**
     * Passes a new controller instead of this one; the two `true` flags sit in the same positions
     * as `noHistory` and `closeCurrentActivity` in `LoginFlowController.start`.
     */
    fun start() {
        Navigation.switchActivity(
            activity,
            MainActivity::class,
            MainFlowController(),
            UnitParcelable,
            true,
            true)
    }

    /**
     * Same as `start`, but adds the `inner_navigation` flag and the given key to the intent.
     */
    fun startInner(key: String) {
        Navigation.switchActivity(
            activity,
            MainActivity::class,
            MainFlowController(),
            UnitParcelable,
            true,
            true,
            updateIntent = {
                it.putExtra("inner_navigation", true)
                it.putExtra("inner_navigation_key", key)
            }
        )
    }

    // MainActivity.Navigable
    override fun mainActivityDidStart(mainActivity: MainActivity) {

        // The flag is set right after switching to the intro, so every later start skips this
        // branch.
        if (!userManager.introSeen) {

            Navigation.switchFragmentInActivity(mainActivity, IntroFragment::class, this, Navigation.Animation.NONE)
            userManager.introSeen = true

        } else if (userManager.deprecatedUniversitySignedIn) {

            // Logs out before the main fragment and dialog are shown; the dialog callback clears
            // the flag and sends the user to registration.
            userManager.logout()
            Navigation.switchFragmentInActivity(mainActivity, MainFragment::class, this, Navigation.Animation.NONE)
            Dialogs.showDeprecatedUniSignedIn(mainActivity) {

                userManager.deprecatedUniversitySignedIn = false
                LoginFlowController().startRegistration()
            }

        } else Navigation.switchFragmentInActivity(mainActivity, MainFragment::class, this, Navigation.Animation.NONE)
    }

    override fun mainActivityOnSettings(mainActivity: MainActivity) {
        // Passes `null` to `UserSettingsFlowController.start`.
        UserSettingsFlowController().start(null)
    }

    override fun mainActivityOnNotification(
        mainActivity: MainActivity,
        notificationType: Notification.Type?,
        userId: String?,
        itemId: String?,
        groupId: String?,
        senderId: String?
    ) {
        NotificationFlowController().start(notificationType, userId, itemId, groupId, senderId)
    }

    override fun mainActivityOnDeepLinkItem(mainActivity: MainActivity, itemId: String) {
        ItemDetailFlowController(itemId).start()
    }

    override fun mainActivityOnDeepLinkGroup(mainActivity: MainActivity, groupId: String) {
        GroupDetailFlowController(groupId).start()
    }

    // IntroFragment.Navigable
    override fun introFragmentDidFinish(introFragment: IntroFragment) {
        // Reopens `MainActivity`; since `introSeen` is now true, `mainActivityDidStart` takes one
        // of the later branches.
        start()
    }

    // MainFragment.Navigable
    override fun mainFragmentAddNewItem(mainFragment: MainFragment) {
        AddItemFlowController().start()
    }
}
