/*
 * Hosts the main screen: it shows a splash, fetches the configuration, and then either shows an
 * update-required dialog or starts the app. Starting the app reports to the navigable and
 * registers the push token. It then routes the launch intent and caches categories. Each intent
 * goes to one of three handlers: push notification, inner navigation or deep link. Each handler
 * turns the intent's extras or URI into a call on Navigable. Coach marks are kept in a queue and
 * shown one at a time, and dismissing one shows the next.
 */
package co.teltarex.co.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.getStatusBarHeight
import co.teltarex.co.extension.setTopMargin
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.flowController.MainFlowController
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.Notification
import co.teltarex.co.model.Response
import co.teltarex.co.model.UnitParcelable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.ICategoryService
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.NotificationUtils
import co.teltarex.co.view.CoachMarkView
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showUpdateRequired

import com.google.firebase.iid.FirebaseInstanceId

class MainActivity: BaseActivity<MainActivity.Navigable, UnitParcelable>() {

    /**
     * Queue of pending coach marks; while one is on screen, it is the head of this list.
     */
    private val coachMarksToShow: MutableList<CoachMark> = mutableListOf()
    /**
     * Non-null while a coach mark view is up, so showCoachMarks only queues instead of showing a
     * second view at once.
     */
    private var visibleCoachMark: CoachMarkView? = null
    private val userManager: IUserManager = Manager.get(IUserManager::class.java)
    private val userService: IUserService = Service.get(IUserService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        // Runs on every creation, including restores, because it comes before the saved-state
        // early return.
        intent.putExtra("_arg_navigable", MainFlowController())

        // On a restore, the splash, the configuration fetch and setupApp are all skipped.
        if (savedInstanceState != null) return

        findViewById<FrameLayout>(R.id.vSplash).visibleOrGone(true)
        // A negative top margin equal to the status bar height moves the splash up by that height.
        findViewById<FrameLayout>(R.id.vSplash).setTopMargin(-getStatusBarHeight())

        // On failure setupApp still runs, so the app starts without a freshly saved configuration.
        userService.getConfiguration(Response({
            userManager.saveConfiguration(it)
            findViewById<FrameLayout>(R.id.vSplash).visibleOrGone(false)
            // A deprecated API stops at the dialog and setupApp is never called.
            if (it.api.isDeprecated) {
                showDeprecatedDialog()
            } else {
                setupApp()
            }
        }, {
            Log.d("ERROR", "error: $it")
            setupApp()
        }))
    }

    private fun setupApp() {
        navigable.mainActivityDidStart(this)
        registerNotifications()
        handleIntent(intent)
        getAndCacheCategories()
    }

    private fun showDeprecatedDialog() {
        Dialogs.showUpdateRequired(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A null intent does nothing. The push flag must be the string "1", and it takes priority over
     * the inner_navigation boolean. Any other intent is tried as a deep link.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            val isPush = it.getStringExtra("notification_is_push") == "1"
            val isInnerNavigation = it.getBooleanExtra("inner_navigation", false)
            when {
                isPush -> handlePushNotification(it)
                isInnerNavigation -> handleInnerNavigation(it)
                else -> handleDeepLink(it)
            }
        }
    }

    private fun handleInnerNavigation(intent: Intent) {
        // Only the settings key leads anywhere; any other value, or a missing key, is ignored.
        when (intent.getStringExtra("inner_navigation_key")) {
            "inner_navigation_settings" -> {
                navigable.mainActivityOnSettings(this@MainActivity)
            }
        }
    }

    private fun handlePushNotification(intent: Intent) {
        val notificationId = intent.getStringExtra("notificationId")
        val senderId = intent.getStringExtra("senderId")
        val message = intent.getStringExtra("message")
        // A missing message becomes an empty string before it is passed to fromApiKey.
        val notificationType = Notification.Type.fromApiKey(message ?: "")
        val itemId = intent.getStringExtra("itemId")
        val offerItemId = intent.getStringExtra("offerItemId")
        val userId = intent.getStringExtra("userId")
        val groupId = intent.getStringExtra("groupId")

        // Marks the notification as seen without waiting for the result; both callbacks are empty,
        // so navigation happens regardless.
        notificationId?.let {
            userService.notificationSeen(it, Response({ }, { }))
        }

        // An offerItemId is passed as the item id when no itemId is present.
        navigable.mainActivityOnNotification(
                this@MainActivity,
                notificationType,
                userId,
                itemId ?: offerItemId,
                groupId,
                senderId
        )
    }

    private fun handleDeepLink(intent: Intent) {
        intent.data?.let { data ->

            val shouldHandle = data.authority?.contains("paperclip") == true

            if (shouldHandle) {
                val lastSegment = data.pathSegments.lastOrNull()

                lastSegment?.let { lastSegmentNonNullable ->

                    val shouldHandleItem = (data.scheme == "paperclip" && data.host == "paperclip")
                            || (data.pathSegments.dropLast(1).lastOrNull() == "items")
                            || (data.pathSegments.dropLast(2).lastOrNull() == "si")

                    val shouldHandleGroup = (data.scheme == "paperclip" && data.host == "paperclip-groups")
                            || (data.pathSegments.dropLast(1).lastOrNull() == "groups")
                            || (data.pathSegments.dropLast(2).lastOrNull() == "sg")

                    // Items are checked before groups, so a URI matching both opens an item; a URI
                    // matching neither is ignored.
                    when {
                        shouldHandleItem -> {
                            navigable.mainActivityOnDeepLinkItem(this@MainActivity, lastSegmentNonNullable)
                        }
                        shouldHandleGroup -> {
                            navigable.mainActivityOnDeepLinkGroup(this@MainActivity, lastSegmentNonNullable)
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing happens if no token is available yet. A token is registered only for a logged-in
     * user, and only when it differs from the stored notificationToken.
     */
    private fun registerNotifications() {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.token?.let { refreshedToken: String ->
            if (userManager.isLoggedIn() && refreshedToken != userManager.notificationToken)
                NotificationUtils.registerToken(refreshedToken)
        }
    }

    /**
     * Marks that cannot show are dropped when they are queued. Display starts only if nothing is
     * visible now.
     */
    fun showCoachMarks(coachMarks: List<CoachMark>) {
        coachMarksToShow.addAll(coachMarks.filter { it.canShow() })
        if (visibleCoachMark == null) showNextCoachMark()
    }

    private fun showNextCoachMark() {
        val coachMark = coachMarksToShow.firstOrNull()
        if (coachMark != null) {
            // canShow is checked again at display time, since state may change while a mark waits.
            // Marks that fail are removed, and the next one is tried right away.
            if (coachMark.canShow()) {
                visibleCoachMark = CoachMarkView.Builder(this, coachMark.view)
                        .setTitle(coachMark.text)
                        .setCircleCorners(coachMark.circleCorners)
                        .setTitlePosition(if (coachMark.titlePositionTop) CoachMarkView.TitlePosition.Top else CoachMarkView.TitlePosition.Bottom)
                        .setOnDismiss {
                            // On dismissal the head, which is the mark just shown, is removed and
                            // the next one is shown. An empty queue ends with visibleCoachMark set
                            // to null.
                            coachMark.onSeen()
                            if (coachMarksToShow.any())
                                coachMarksToShow.removeAt(0)
                            showNextCoachMark()
                        }
                        .build()
                visibleCoachMark?.show()
            } else {
                coachMarksToShow.remove(coachMark)
                showNextCoachMark()
            }
        } else {
            visibleCoachMark = null
        }
    }

    override fun onBackPressed() {
        // The queue is cleared before dismissing, so nothing is left to follow the dismissed mark.
        coachMarksToShow.clear()
        visibleCoachMark?.dismiss()
        super.onBackPressed()
    }

    /**
     * A fresh service and manager are looked up on each call; errors are only logged, and the
     * cached categories are left unchanged.
     */
    private fun getAndCacheCategories() {
        Service.get(ICategoryService::class.java).getCategories(Response({
            Manager.get(IUserManager::class.java).categories = it
        }, {
            Log.d(this::class.simpleName, "ERROR OBTAINING CATEGORIES: $it")
        }))
    }

    /**
     * Callbacks through which this activity hands startup, notification, deep-link and settings
     * navigation to its navigable.
     */
    interface Navigable: INavigable {
        fun mainActivityDidStart(mainActivity: MainActivity)
        fun mainActivityOnNotification(
                mainActivity: MainActivity,
                notificationType: Notification.Type?,
                userId: String?,
                itemId: String?,
                groupId: String?,
                senderId: String?
        )
        fun mainActivityOnDeepLinkItem(mainActivity: MainActivity, itemId: String)
        fun mainActivityOnDeepLinkGroup(mainActivity: MainActivity, groupId: String)
        fun mainActivityOnSettings(mainActivity: MainActivity)
    }
}
