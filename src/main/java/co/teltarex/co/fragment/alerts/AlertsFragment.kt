/*
 * Provides a two-tab pager: page 0 lists notifications and page 1 lists messages. Both pages are
 * built through Navigation.createBaseFragment with this fragment's navigable, so Navigable must
 * extend both pages' navigables. When this fragment is selected as a page, it broadcasts an update
 * request, and updateUnseenCounts pushes the resulting counts into the two pages.
 */
package co.teltarex.co.fragment.alerts

import co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver
import co.teltarex.co.fragment.alerts.messages.AllMessagesFragment
import co.teltarex.co.fragment.alerts.notifications.NotificationsFragment
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams

class AlertsFragment : BaseViewPagerFragment<AlertsFragment.Navigable, Unit>(), IPage {

    /**
     * Combining both child interfaces lets the same navigable object be handed to each page that
     * createPage builds.
     */
    interface Navigable : INavigable, NotificationsFragment.Navigable, AllMessagesFragment.Navigable

    override val actionBarParams: ActionBarParams = ActionBarParams(
            leftButton = null)

    protected override val tabType: BaseViewPagerFragment.TabType
        get() = BaseViewPagerFragment.TabType.BIG

    override val tabScrollState: BaseViewPagerFragment.TabScrollState
        get() = BaseViewPagerFragment.TabScrollState.DISABLED_EXPANDED

    override val pageCount: Int
        get() = 2

    override val pageParams: PageParams = PageParams(this, true)

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        // Runs after the base handling, so the broadcast is sent once selection has been
        // processed.
        updateCounts()
    }

    /**
     * Position 0 gives notifications, and any other position gives messages, which covers
     * pageCount 2. The as IPage cast throws if the created fragment does not implement IPage.
     */
    override fun createPage(position: Int): IPage {
        if (position == 0) {
            return Navigation.createBaseFragment(
                    NotificationsFragment::class,
                    navigable) as IPage
        } else {
            return Navigation.createBaseFragment(
                    AllMessagesFragment::class,
                    navigable) as IPage
        }
    }

    private fun updateCounts() {
        // On tab 0 the intent asks for Messages, and on tab 1 it asks for Notifications.
        val type = if (currentPageIndex == 0)
            UpdateAlertsBroadcastReceiver.Type.Messages
        else
            UpdateAlertsBroadcastReceiver.Type.Notifications
        val updateIntent = UpdateAlertsBroadcastReceiver.createIntent(type)
        activity.sendBroadcast(updateIntent)
    }

    /**
     * Page indices follow createPage; a safe cast that fails skips that count instead of throwing.
     * Before this page's view exists there are no pages yet, and the counts are skipped.
     */
    fun updateUnseenCounts(unseenNotificationsCount: Int, unseenMessagesCount: Int) {
        view ?: return
        (pages[0] as? NotificationsFragment)?.updateUnseenCount(unseenNotificationsCount)
        (pages[1] as? AllMessagesFragment)?.updateUnseenCount(unseenMessagesCount)
    }

}
