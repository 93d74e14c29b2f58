/*
 * Routes incoming notifications and chat messages to the screen they point at. A Notification is
 * flattened into its type plus user, item, group and sender ids. The five-argument start then
 * picks a branch from the type's navigation target and either hands off to the matching flow
 * controller or swaps a fragment into the current activity. A chat message is first offered to an
 * open conversation screen and is broadcast only when that fails. The controller holds no fields,
 * so its parcel form is just a marker int, and each restored copy is a fresh instance.
 */
package co.teltarex.co.flowController

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.App
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.broadcasts.DidReceiveChatMessageBroadcastReceiver
import co.teltarex.co.extension.getCurrent
import co.teltarex.co.fragment.MainFragment
import co.teltarex.co.fragment.alerts.messages.ConversationFragment
import co.teltarex.co.fragment.group.GroupDetailFragment
import co.teltarex.co.fragment.group.GroupMemberRequestsFragment
import co.teltarex.co.fragment.userProfile.UserDetailFragment
import co.teltarex.co.fragment.userProfile.wallet.WalletFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Message
import co.teltarex.co.model.Notification
import co.teltarex.co.utils.Navigation

class NotificationFlowController() : Parcelable, IFlowController, GroupMemberRequestsFragment.Navigable {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<NotificationFlowController> = object : Parcelable.Creator<NotificationFlowController> {
            // Reads back the marker written by writeToParcel. The 1 it always writes yields a new
            // controller, while a 0 yields null.
            override fun createFromParcel(source: Parcel): NotificationFlowController? = if (source.readInt() != 0) NotificationFlowController() else null
            override fun newArray(size: Int): Array<NotificationFlowController?> = arrayOfNulls(size)
        }
    }

    /**
     * Does nothing when the notification has no type. The item id comes from the item entity first
     * and falls back to the offer's item, so an offer notification with no item entity can still
     * reach the item screen.
     */
    fun start(notification : Notification) {
        notification.notificationType?.apply {
            this@NotificationFlowController.start(this,
                notification.userEntity?.userId,
                notification.itemEntity?.id ?: notification.offerEntity?.item?.id,
                notification.groupEntity?.id,
                notification.senderId
            )
        }
    }

    /**
     * Returns true only when the current activity's last fragment is a ConversationFragment and
     * its addMessage returns true. In every other case, including addMessage returning false, it
     * sends the chat broadcast and returns false.
     */
    fun start(message : Message) : Boolean {
        val conversationFragment = (App.currentActivity.get() as? BaseActivity<*, *>)?.lastFragment as? ConversationFragment
        if (conversationFragment?.addMessage(message) == true)
            return true

        val intent = DidReceiveChatMessageBroadcastReceiver.createIntent()
        activity.sendBroadcast(intent)

        return false
    }

    /**
     * Nothing happens when the type or its navigation target is null. Branches that need an id
     * skip navigation when that id is null, so a GROUP_DETAIL target without a group id opens
     * nothing.
     */
    fun start(notificationType : Notification.Type?, userId : String?, itemId : String?, groupId : String?, senderId : String?) {
        notificationType?.navigationTarget?.apply {
            when (this) {
                Notification.NavigationTarget.USER_PROFILE -> {
                    userId?.apply {
                        UserDetailFlowController(userId).start()
                    }
                }
                Notification.NavigationTarget.ITEM_DETAIL -> {
                    itemId?.apply {
                        ItemDetailFlowController(itemId).start()
                    }
                }
                Notification.NavigationTarget.USER_REVIEWS -> {
                    // Ignores the userId argument and opens the reviews tab for the user id held
                    // by the user manager.
                    UserDetailFlowController(Manager.get(IUserManager::class.java).userId).start(UserDetailFragment.Tab.REVIEWS)
                }
                Notification.NavigationTarget.GROUP_DETAIL -> {
                    groupId?.apply {
                        GroupDetailFlowController(groupId).start()
                    }
                }
                Notification.NavigationTarget.GROUP_REQUESTS -> {
                    groupId?.apply {
                        GroupDetailFlowController(groupId).start(GroupDetailFragment.Tab.REQUESTS)
                    }
                }
                Notification.NavigationTarget.CONVERSATION -> {
                    senderId?.apply {
                        MessagesFlowController().startChat(senderId)
                    }
                }
                Notification.NavigationTarget.TRADE_CENTER -> {
                    navigateToMain(MainFragment.Tab.TRADES)
                }
                Notification.NavigationTarget.GROUP_MEMBER_REQUESTS -> {
                    groupId?.apply {
                        // Passing this controller as the navigable sends the fragment's user taps
                        // back to groupMemberRequestsFragmentOnUser below.
                        Navigation.switchFragmentInActivity(activity, GroupMemberRequestsFragment::class,
                            GroupMemberRequestsFragment.Param(groupId), this@NotificationFlowController)
                    }
                }
                Notification.NavigationTarget.WALLET_BALANCE -> {
                    (Navigation.getCurrent(activity) as? WalletFragment)?.apply {
                        setTab(WalletFragment.Tab.Balance)
                    } ?: WalletFlowController().start(WalletFragment.Tab.Balance)
                }
                Notification.NavigationTarget.WALLET_SETTINGS -> {
                    (Navigation.getCurrent(activity) as? WalletFragment)?.apply {
                        setTab(WalletFragment.Tab.Setup)
                    } ?: WalletFlowController().start(WalletFragment.Tab.Setup)
                }
                Notification.NavigationTarget.FEED -> {
                    navigateToMain(MainFragment.Tab.FEED)
                }
                Notification.NavigationTarget.UPDATE -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Builds the store page address from the package id appended to the base path.
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + "co.teltarex.co")
                    // Pins the intent to the store app's package so that no other app handles the
                    // view action.
                    intent.setPackage("com.android.vending")
                    // startActivity throws ActivityNotFoundException when no installed app accepts
                    // the pinned intent. The catch absorbs that and any other exception, so the
                    // update target then opens nothing.
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun groupMemberRequestsFragmentOnUser(groupMemberRequestsFragment : GroupMemberRequestsFragment,userId : String) {
        UserDetailFlowController(userId).start()
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
}
