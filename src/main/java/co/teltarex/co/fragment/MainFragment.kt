/*
 * Hosts a four-page pager under a five-tab bottom navigation and keeps an alerts badge in step
 * with unseen notification and message counts. The counts are restored from saved state in
 * onCreate and fetched once on initial setup. They are fetched again each time the registered
 * UpdateAlertsBroadcastReceiver calls back into updateAlertsCount. Each fetch goes through
 * userService and then posts an update to the badge and the alerts page. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired. The
 * middle camera tab has no page; tapping it asks the navigable to add a new item instead.
 */
package co.teltarex.co.fragment

import android.content.IntentFilter
import android.os.Bundle
import co.teltarex.co.R
import co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.AlertsFlowController
import co.teltarex.co.flowController.FeedFlowController
import co.teltarex.co.flowController.ProfileFlowController
import co.teltarex.co.flowController.TradingFlowController
import co.teltarex.co.fragment.alerts.AlertsFragment
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.fragment.base.RequiredUserLoginAccessNavigable
import co.teltarex.co.fragment.trading.trading.TradingFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.BottomNavigation.BottomNavigationTabView
import co.teltarex.co.view.BottomNavigation.BottomNavigationView
import co.teltarex.co.view.PaperclipViewPager

class MainFragment : BaseViewPagerFragment<MainFragment.Navigable, Unit>() {

    // Injected

    private val userManager = Manager.get(IUserManager::class.java)
    val userService = Service.get(IUserService::class.java)

    // Local

    override val tabsVisible = false
    override val pageCount = 4

    /**
     * Positions 0 to 3 follow the Tab ordinals FEED, ALERTS, TRADES and PROFILE, and any position
     * of 3 or more falls to the profile page; each call builds a fresh flow controller.
     */
    override fun createPage(position: Int): IPage {
        return when (position) {
            0 -> FeedFlowController().createRootPage()
            1 -> AlertsFlowController().createRootPage()
            2 -> TradingFlowController().createRootPage()
            else -> ProfileFlowController().createRootPage()
        }
    }
    override val nonSignedUserAccessAllowed = true
    override val swipeEnabled = true
    override val layoutResourceId = R.layout.fragment_main
    var unseenNotificationsCount = 0
    var unseenMessagesCount = 0
    /**
     * Drives the alerts badge; for example, 2 notifications and 0 messages give 2, so the badge is
     * shown.
     */
    val unseenAlertsCount: Int get() = unseenNotificationsCount + unseenMessagesCount

    /**
     * Rebuilt on each access and needs the view to exist; tabViews[2] is the third tab in the bar,
     * the camera tab, because it indexes tabs rather than pages.
     */
    override val coachMarks: List<CoachMark> get() {
        return listOf(
                CoachMark(
                        canShow = { userManager.isLoggedIn() && !userManager.coachMarkAddItemSeen },
                        onSeen = { userManager.coachMarkAddItemSeen = true },
                        view = view!!.findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[2],
                        text = R.string.coach_mark_btn_add.stringFromResId()
                )
        )
    }

    // Events

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle on first creation falls back to 0, and getInt also gives 0 for a missing
        // key.
        unseenNotificationsCount = savedInstanceState?.getInt("unseenNotificationsCount") ?: 0
        unseenMessagesCount = savedInstanceState?.getInt("unseenMessagesCount") ?: 0

        val filter = IntentFilter("co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver")
        // Registered on the activity rather than the fragment, so it outlives the view and must be
        // released in onDestroy.
        requireActivity().registerReceiver(broadcastReceiver, filter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("unseenNotificationsCount", unseenNotificationsCount)
        outState.putInt("unseenMessagesCount", unseenMessagesCount)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()

        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun setupUI() {
        super.setupUI()

        initBottomNavigation()

        // Only the first setup fetches both counts; later setups reuse the stored counts for the
        // badge set in initBottomNavigation.
        if (initialSetup) {
            updateAlertsCount(UpdateAlertsBroadcastReceiver.Type.All)
        }
    }

    private fun initBottomNavigation() {
        val bottomNavigation = requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigation.setViewPager(requireView().findViewById<PaperclipViewPager>(R.id.viewPager))

        // The returned Boolean decides whether the tap goes on to switch pages; index 2, the
        // camera tab, never switches and only starts adding an item when the login access check
        // passes.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationView).onTabClickAction = { index ->
            if (index == 2) {
                if (navigable.isRequiredUserLoginAccessEnabled()) {
                    navigable.mainFragmentAddNewItem(this)
                }
                false
            } else {
                true
            }
        }

        val primaryColor = R.attr.colorPrimary.colorFromAttrId()
        val complementaryColor = R.attr.colorComplementary.colorFromAttrId()

        // The last argument is the pager page the tab opens; the camera tab passes null, so tabs
        // 0, 1, 3 and 4 map to pages 0 to 3.
        val searchTab = BottomNavigationTabView.Tab(R.string.navigation_tab_1.stringFromResId(), R.drawable.ic_search_thin, false, primaryColor, complementaryColor, 0)
        val alertsTab = BottomNavigationTabView.Tab(R.string.navigation_tab_2.stringFromResId(), R.drawable.ic_bottom_navigation_2, false, primaryColor, complementaryColor, 1,
                BottomNavigationTabView.Tab.AlertSize.Small)
        val cameraTab = BottomNavigationTabView.Tab(R.string.navigation_tab_3.stringFromResId(), R.drawable.ic_camera, false, primaryColor, complementaryColor, null)
        val tradesTab = BottomNavigationTabView.Tab(R.string.navigation_tab_4.stringFromResId(), R.drawable.ic_trades, false, primaryColor, complementaryColor, 2)
        // Shows the user's picture when a URL is stored, otherwise a placeholder icon.
        val profileTab = if (userManager.userPictureUrl.isEmpty()) {
            BottomNavigationTabView.Tab(R.string.navigation_tab_5.stringFromResId(), R.drawable.ic_user_circle_secondary, true, primaryColor, complementaryColor, 3)
        } else {
             BottomNavigationTabView.Tab(R.string.navigation_tab_5.stringFromResId(), userManager.userPictureUrl, primaryColor, complementaryColor, 3)
        }


        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationView).setTabs(BottomNavigationView.Tabs(searchTab, alertsTab, cameraTab, tradesTab, profileTab))
        // Tab.ALERTS.ordinal is 1, which is also the alerts tab's place in the bar because only
        // the search tab comes before it.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[Tab.ALERTS.ordinal].setAlert(unseenAlertsCount > 0)
    }

    fun setTab(tab: Tab) {
        setPage(tab.ordinal)
        // Opening trades also moves the trading page to its Selling sub-tab, if that page is a
        // TradingFragment.
        if (tab == Tab.TRADES) {
            (getPage(tab.ordinal) as? TradingFragment)?.setTab(TradingFragment.Tab.Selling)
        }
    }

    // Local

    private val broadcastReceiver = UpdateAlertsBroadcastReceiver(::updateAlertsCount)

    private fun updateAlertsCount(type: UpdateAlertsBroadcastReceiver.Type) {
        // Posting runs the update on the view's thread after the service callback, and view is
        // checked again because it may be gone by then; if there is no view, the new counts are
        // kept but nothing is redrawn.
        val updateAlerts = {
            view?.run { post {
                view ?: return@post
                findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[Tab.ALERTS.ordinal].setAlert(unseenAlertsCount > 0)
                (pages[Tab.ALERTS.ordinal] as? AlertsFragment)?.updateUnseenCounts(unseenNotificationsCount, unseenMessagesCount)
            } }
        }

         // Notifications and Messages each refresh only their own count. All asks for messages
         // first, requests notifications only inside that response, and then assigns both together
         // so the UI updates once.
         when(type) {
            UpdateAlertsBroadcastReceiver.Type.Notifications -> {
                userService.getUnseenNotificationsCount(safeResponse { unseenNotifications ->
                    unseenNotificationsCount = unseenNotifications
                    updateAlerts()
                })
            }

             UpdateAlertsBroadcastReceiver.Type.Messages -> {
                userService.getUnseenMessagesCount(safeResponse { unseenMessages ->
                    unseenMessagesCount = unseenMessages
                    updateAlerts()
                })
             }
            UpdateAlertsBroadcastReceiver.Type.All -> {
                userService.getUnseenMessagesCount(safeResponse { unseenMessages ->
                    userService.getUnseenNotificationsCount(safeResponse { unseenNotifications ->
                        unseenNotificationsCount = unseenNotifications
                        unseenMessagesCount = unseenMessages
                        updateAlerts()
                    })
                })
            }
         }
    }

    // Nested

    enum class Tab { FEED, ALERTS, TRADES, PROFILE }

    interface Navigable: INavigable, NoNavigable, RequiredUserLoginAccessNavigable {
        fun mainFragmentAddNewItem(mainFragment: MainFragment)
    }
}
