/*
 * Handles navigation for the alerts screen. It builds the root AlertsFragment, handing itself in,
 * and answers callbacks from the notifications and messages fragments by starting other flow
 * controllers. It holds no state, so parceling writes one marker int and restoring creates a new
 * instance.
 */
package co.teltarex.co.flowController

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.fragment.alerts.AlertsFragment
import co.teltarex.co.fragment.alerts.messages.AllMessagesFragment
import co.teltarex.co.fragment.alerts.notifications.NotificationsFragment
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.model.Notification
import co.teltarex.co.utils.Navigation

class AlertsFlowController : IFlowController, CreatesFlowControllerRootPage, AlertsFragment.Navigable {

    override fun createRootPage(): IPage {
        return Navigation.createBaseFragment(AlertsFragment::class, this)
    }

    //<editor-fold desc="NotificationsFragment.Navigable">
    override fun notificationsFragmentDidSelectUser(
        notificationsFragment: NotificationsFragment,
        userId: String
    ) {
        // Selecting a user starts the same user detail flow here and in the messages callback,
        // whichever fragment sent it.
        UserDetailFlowController(userId).start()
    }

    override fun notificationsFragmentDidSelectNotification(
        notificationsFragment: NotificationsFragment,
        notification: Notification
    ) {
        NotificationFlowController().start(notification)
    }

    override fun notificationsFragmentStartTrading(notificationsFragment: NotificationsFragment) {
        navigateToMain()
    }
    //</editor-fold>

    //<editor-fold desc="AllMessagesFragment.Navigable">
    override fun allMessagesFragmentDidSelectUser(
        allMessagesFragment: AllMessagesFragment,
        userId: String
    ) {
        UserDetailFlowController(userId).start()
    }

    override fun allMessagesFragmentDidSelectConversation(
        allMessagesFragment: AllMessagesFragment,
        userId: String
    ) {
        // An existing conversation opens the chat for the selected user, while the callback below
        // starts a new chat with no user given.
        MessagesFlowController().startChat(userId)
    }

    override fun allMessagesFragmentOnNewMessage(allMessagesFragment: AllMessagesFragment) {
        MessagesFlowController().startNewChat()
    }
    //</editor-fold>

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 1 is only a marker. createFromParcel returns a new instance for any non-zero int and
        // null for 0, so this always restores an instance.
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<AlertsFlowController> {
        override fun createFromParcel(parcel: Parcel): AlertsFlowController? {
            return if (parcel.readInt() != 0) AlertsFlowController() else null
        }

        override fun newArray(size: Int): Array<AlertsFlowController?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
