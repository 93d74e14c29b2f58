/*
 * Shows the user's notifications as a paged list on a tab of the alerts page. Row taps go to a
 * Navigable host, and a header menu lets the user mark all notifications as read or delete them
 * all. Pages come from IUserService through getRemoteData: the first page also broadcasts a count
 * update, and each response decides whether the header's edit button is visible. While the
 * fragment is resumed, a broadcast receiver refreshes the list whenever a notification arrives.
 * The unseen count is set from outside through updateUnseenCount and survives state saves; it
 * drives the tab badge text and whether the menu offers mark-as-read.
 */
package co.teltarex.co.fragment.alerts.notifications

import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.Analytics
import co.teltarex.co.NotificationsEvent
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.broadcasts.DidReceiveNotificationBroadcastReceiver
import co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.toMaxString
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Notification
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.entities.row.EntityRow

class NotificationsFragment : BaseListFragment<Notification, ModelAdapterViews.EntityRowNotification, INavigable, Unit>(), IPage {

    /**
     * Every row tap casts navigable to this interface, so the hosting navigable must implement it.
     */
    interface Navigable: INavigable {
        fun notificationsFragmentDidSelectNotification(notificationsFragment: NotificationsFragment, notification: Notification)
        fun notificationsFragmentDidSelectUser(notificationsFragment: NotificationsFragment, userId: String)
        fun notificationsFragmentStartTrading(notificationsFragment: NotificationsFragment)
    }

    /**
     * Recomputed on every getRemoteData response and also read by setupEditButton for the button's
     * first visibility.
     */
    private var isEditable: Boolean = false
    /**
     * Holds the last value passed to updateUnseenCount; it is restored in onCreate and gates the
     * mark-as-read menu entry.
     */
    private var unseenCount = 0

    override val pageParams = PageParams(this, stringFromResId(R.string.alerts_notifications_title))

    // MARK: - Service
    val userService: IUserService = Service.get(IUserService::class.java)

    /**
     * This receiver is live only between onResume and onPause.
     */
    private val broadcastReceiver = DidReceiveNotificationBroadcastReceiver {
        didReceiveNotification()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the pair balanced, so arriving
        // notifications refresh the list only while this screen is resumed.
        val intentFilter = IntentFilter("co.teltarex.co.broadcasts.DidReceiveNotificationBroadcastReceiver")
        requireActivity().registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses the same key as onSaveInstanceState and falls back to 0 on first creation.
        unseenCount = savedInstanceState?.getInt("unseenCount") ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("unseenCount", unseenCount)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        setupEditButton()

        requireView().findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvHeader).text =
                stringFromResId(R.string.notifications_last_notifications)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setDivider(R.drawable.divider_list)
        // The reused all-messages layout has a new-message button that this list does not use, so
        // it is hidden.
        requireView().findViewById<Button>(R.id.btnNewMessage).visibleOrGone(false)
    }

    // MARK: - BaseListFragment
    override val viewClass = ModelAdapterViews.EntityRowNotification::class

    override val layoutResourceId: Int
        get() = R.layout.fragment_all_messages

    override fun setRowData(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.EntityRowNotification>,
        model: Notification,
        position: Int
    ) {
        (viewHolder.views.entity as EntityRow<Notification>).set(model)

        viewHolder.views.entity.setOnUserClickListener {
            (navigable as Navigable).notificationsFragmentDidSelectUser(this, model.senderId)
        }

        viewHolder.views.rootView.setOnClickListener {
            // The notification is marked seen and its indicator hidden locally before the server
            // call. That call's result is ignored, so the local state stays changed whether or not
            // it succeeds, and already-seen notifications send no request.
            if (!model.isSeen) {
                model.isSeen = true
                viewHolder.views.entity.ivSeen.visibleOrInvisible(false)

                userService.notificationSeen(model.id, Response(
                    onResponse = { },
                    onError = {  }
                ))
            }
            (navigable as Navigable).notificationsFragmentDidSelectNotification(this, model)
        }
    }

    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Notification>>) {
        // Only a load starting at skip 0 broadcasts a count update; later pages do not.
        if (skip == 0) updateCounts()

        userService.getNotifications(skip, Response(
            onResponse = {
                response.onResponse(it)

                isEditable = !(skip == 0 && it.isEmpty())

                requireView().findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary)
                    .visibleOrGone(isEditable)
            },
            onError = response.onError
        ), limit)
    }

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.empty_data_header_notifications),
        descriptionText = stringFromResId(R.string.empty_data_description_notifications),
        imageResourceId = R.drawable.ic_empty_notifications
    )

    override fun onThisAsPageSelected() {
        super.onThisAsPageSelected()
        Analytics.log(NotificationsEvent)
    }

    // MARK: - Methods
    fun updateUnseenCount(count: Int) {
        unseenCount = count
        // A count of zero clears the tab text; any other count is passed to toMaxString with a cap
        // of 9.
        pageParams.tabDescriptionText = if (count == 0) "" else toMaxString(count, 9)
    }

    internal fun updateCounts() {
        // No count is fetched here; the broadcast carries only the Notifications type.
        val intent = UpdateAlertsBroadcastReceiver.createIntent(UpdateAlertsBroadcastReceiver.Type.Notifications)
        requireActivity().sendBroadcast(intent)
    }

    private fun didReceiveNotification() {
        recyclerViewManager?.refreshData()
    }

    // MARK: - EditButton
    private fun setupEditButton() {
        // The edit button starts out with the current isEditable value, and getRemoteData updates
        // its visibility after each load.
        val editButton = requireView().findViewById<View>(R.id.vHeader).findViewById<Button>(R.id.btnHeaderSecondary)
        editButton.style(Widget.Paperclip.Button::stroked)
        editButton.minWidth = getDp(0)
        editButton.minimumWidth = getDp(0)
        editButton.text = stringFromResId(R.string.notifications_edit)
        editButton.setOnClickListener { showEditMenu() }
        editButton.visibleOrGone(isEditable)
    }

    private fun showEditMenu() {
        val alerts = mutableListOf<NamedFun>()
        // Mark-as-read appears only while unseenCount is above zero, but delete-all is always
        // offered and flagged destructive.
        if (unseenCount > 0)
            alerts.add(NamedFun(
                name = stringFromResId(R.string.notifications_menu_mark_as_read)
            ) { markAllAsRead() })
        alerts.add(NamedFun(
            name = stringFromResId(R.string.notifications_menu_delete_all),
            destructive = true
        ) { deleteAll() })

        Dialogs.showListMenu(requireContext(), alerts)
    }

    private fun markAllAsRead() {
        // The success callback calls finishAsync only after the list reload and the count
        // broadcast, so both start before the async state ends.
        startAsync {
            userService.notificationsSeenAll(safeResponse {
                recyclerViewManager?.refreshData(true)
                updateCounts()
                finishAsync()
            })
        }
    }

    private fun deleteAll() {
        // Cancel does nothing; only the confirm action deletes, then reloads the list and
        // broadcasts a count update.
        Dialogs.show(
            requireContext(),
            stringFromResId(R.string.notifications_delete_alert_header),
            stringFromResId(R.string.notifications_delete_alert_description),
            NamedFun(name = stringFromResId(R.string.cancel)) { },
            NamedFun(
                name = stringFromResId(R.string.notifications_delete_alert_confirm)
            ) {
                startAsync {
                    userService.notificationsDeleteAll(safeResponse {
                        recyclerViewManager?.getData(true, true)
                        updateCounts()
                        finishAsync()
                    })
                }
            }
        )
    }
}
