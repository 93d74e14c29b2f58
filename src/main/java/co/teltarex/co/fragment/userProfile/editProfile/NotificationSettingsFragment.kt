/*
 * Lets the user switch a range of notification settings on or off, then saves them. Each setting
 * is identified by its Notification.Setting ordinal. selectedNotifications holds the checked
 * settings among those shown as rows. It is filled in onCreate, kept across recreation through the
 * saved-state Bundle, and changed by each row's check callback. On save, the values from Param
 * that filterSetting marks as not shown are appended, the merged list goes to
 * IUserService.editMiscInfo, and the navigable receives that same list once the response arrives.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Notification
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController

import kotlinx.parcelize.Parcelize

open class NotificationSettingsFragment:
    BaseFragment<NotificationSettingsFragment.Navigable,
        NotificationSettingsFragment.Param>() {

    interface Navigable: INavigable {
        fun notificationSettingsFragmentDidFinish(notificationSettingsFragment: NotificationSettingsFragment, notifications: Array<Int>)
    }

    @Parcelize
    data class Param(val notifications: Array<Int>): Parcelable

    override val layoutResourceId: Int =
        R.layout.fragment_list_control

    override val actionBarParams: ActionBarParams =
        ActionBarParams(
            centerText=ActionBarParams.Text(
                stringFromResId(R.string.account_settings_notification_title)
            ),
            hasBottomDivider = true
        )

    private val userService: IUserService =
        Service.get(IUserService::class.java)

    /**
     * Ordinals of the settings shown as rows. Each value indexes Notification.Setting.values(), so
     * it must stay below the enum's size. Subclasses can change it alongside filterSetting.
     */
    protected open val notificationsRange: IntRange =
        IntRange(0, 2)

    /**
     * Holds only ordinals of shown settings; the hidden ones stay in param and are merged back on
     * save.
     */
    private val selectedNotifications = mutableListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored Bundle takes priority over param, so toggles made before recreation survive,
        // and a missing key gives an empty selection. Example: param [0, 2, 5] with the default
        // filter gives selected [0, 2], since 5 is not shown.
        if (savedInstanceState != null) selectedNotifications.addAll(
            savedInstanceState.getIntArray("selectedNotifications")
                ?.toTypedArray() ?: emptyArray())
        else selectedNotifications.addAll(
            param!!.notifications.filterNot { filterSetting(it) }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putIntArray(
            "selectedNotifications", selectedNotifications.toIntArray()
        )
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        val controlLayout =
            requireView().findViewById<LinearLayout>(R.id.controlLayout)
        val controller =
            ItemListController(controlLayout)

        controller.addDivider(ItemListController.Divider.SPACED)

        // Each row's checked state comes from selectedNotifications, and its callback adds or
        // removes that ordinal. The row whose ordinal equals the range's last value gets no
        // divider; with 0..2 that is setting 2.
        notificationsRange.map {
            Notification.Setting.values()[it]
        }.forEach { setting ->
            controller.addDoubleCheckRow(
                ItemListController.DoubleCheckRowParams(
                    mainText = setting.named,
                    description = setting.description,
                    isChecked = setting.ordinal in selectedNotifications,
                ) { checked ->
                    if (checked) {
                        selectedNotifications.add(setting.ordinal)
                    } else {
                        selectedNotifications.remove(setting.ordinal)
                    }
                },
                divider = if (setting.ordinal == notificationsRange.last)
                    ItemListController.Divider.NONE
                else ItemListController.Divider.DEFAULT_SPACED
            )
        }

        requireView().findViewById<View>(R.id.vNext).visibleOrGone(
            visible = true
        )
        requireView().findViewById<Button>(R.id.btnNext).apply {
            isEnabled = true
            text = stringFromResId(R.string.save)
        }
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // This is a copy, so the merge below doesn't add hidden settings to
            // selectedNotifications. Continuing the example, checking 1 and saving sends [0, 2, 1,
            // 5].
            val notifications = selectedNotifications.toMutableList()
            // Settings that are not listed here keep their current values
            notifications.addAll(
                param!!.notifications
                    .filter { filterSetting(it) }
            )
            // finishAsync runs only inside the response handler, and the navigable gets the merged
            // list rather than just the shown selections.
            startAsync {
                userService.editMiscInfo(
                    notifications = notifications.toTypedArray(),
                    response = safeResponse {
                        finishAsync()
                        toast(stringFromResId(R.string.saved))
                        navigable.notificationSettingsFragmentDidFinish(
                            notificationSettingsFragment = this,
                            notifications = notifications.toTypedArray()
                        )
                    }
                )
            }
        }
    }

    /**
     * True marks a setting that is not shown as a row. onCreate drops such settings from the
     * selection, and the save handler carries them over unchanged from param. The default, values
     * above 2, matches notificationsRange 0..2.
     */
    protected open fun filterSetting(setting: Int): Boolean =
        setting > 2
}
