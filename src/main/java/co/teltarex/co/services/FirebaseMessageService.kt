/*
 * Turns incoming Firebase push payloads into system notifications that open MainActivity with the
 * payload's fields as extras, and passes each refreshed token to NotificationUtils. A chat-message
 * push is first parsed from JSON and handed to NotificationFlowController, and if the controller
 * reports that it handled it, nothing further happens. Otherwise the notification is posted, and
 * two broadcasts are sent through the current activity so that open screens can refresh their
 * alerts.
 */
package co.teltarex.co.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.broadcasts.DidReceiveNotificationBroadcastReceiver
import co.teltarex.co.broadcasts.UpdateAlertsBroadcastReceiver
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.flowController.NotificationFlowController
import co.teltarex.co.model.Message
import co.teltarex.co.model.Notification
import co.teltarex.co.utils.NotificationUtils

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import java.util.Date

class FirebaseMessageService : FirebaseMessagingService() {
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        // Each new token is passed on to be registered, so the app keeps receiving pushes after
        // Firebase rotates the token.
        NotificationUtils.registerToken(refreshedToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(FirebaseMessageService::class.simpleName, "onMessageReceived: " + remoteMessage + " || data size: " + remoteMessage.data.size)

        val title = remoteMessage.data.get("notificationTitle")
        val text = remoteMessage.data.get("notificationText")
        val type = remoteMessage.data.get("message")
        val notificationId = remoteMessage.data.get("notificationId")
        val senderId = remoteMessage.data.get("senderId")
        val groupId = remoteMessage.data.get("groupId")
        val offerItemId = remoteMessage.data.get("offerItemId")
        val itemId = remoteMessage.data.get("itemId")
        val userId = remoteMessage.data.get("userId")

        val chatMessage = remoteMessage.data.get("chatMessage")

        // A missing "message" key is looked up as an empty string, so the value handed to
        // fromApiKey is never null.
        val typedType = Notification.Type.fromApiKey(type ?: "")

        Log.d(FirebaseMessageService::class.simpleName, "title: " + title)
        Log.d(FirebaseMessageService::class.simpleName, "text: " + text)
        Log.d(FirebaseMessageService::class.simpleName, "type: " + type + " || typedType: " + typedType)
        Log.d(FirebaseMessageService::class.simpleName, "notificationId: " + notificationId)
        Log.d(FirebaseMessageService::class.simpleName, "senderId: " + senderId)
        Log.d(FirebaseMessageService::class.simpleName, "groupId: " + groupId)
        Log.d(FirebaseMessageService::class.simpleName, "offerItemId: " + offerItemId)
        Log.d(FirebaseMessageService::class.simpleName, "itemId: " + itemId)
        Log.d(FirebaseMessageService::class.simpleName, "userId: " + userId)
        Log.d(FirebaseMessageService::class.simpleName, "chatMessage: " + chatMessage)

        // Only SENT_YOU_MESSAGE pushes go through the flow controller, and only these use the
        // "chatMessage" JSON.
        if (typedType == Notification.Type.SENT_YOU_MESSAGE) {
            val message = Gson().fromJson(chatMessage, Message::class.java)

            val flowController = NotificationFlowController()

            // When start returns true, the method returns early, so no system notification is
            // posted and neither broadcast is sent.
            if (flowController.start(message)) {
                return
            }
        }

        val notificationManager = App.instance.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationIntent = Intent(App.instance.applicationContext, MainActivity::class.java)

        // The current time in milliseconds is cut to 32 bits, and the result may be negative. It
        // serves as both the PendingIntent request code and the notification id, so later pushes
        // do not replace earlier notifications.
        val notificationIdInt = Date().time.toInt()

        // This extra marks the launch intent as coming from a push, apart from a normal start of
        // MainActivity.
        notificationIntent.putExtra("notification_is_push", "1")

        notificationIntent.putExtra("message", type)
        notificationIntent.putExtra("notificationId", notificationId)
        notificationIntent.putExtra("senderId", senderId)
        notificationIntent.putExtra("groupId", groupId)
        notificationIntent.putExtra("offerItemId", offerItemId)
        notificationIntent.putExtra("itemId", itemId)
        notificationIntent.putExtra("userId", userId)
        notificationIntent.putExtra("chatMessage", chatMessage)

        // PendingIntents that differ only in their extras count as equal. The per-push request
        // code keeps each notification's payload apart, and FLAG_ONE_SHOT lets the intent be sent
        // only once.
        val pendingIntent = PendingIntent.getActivity(App.instance.applicationContext, notificationIdInt, notificationIntent, PendingIntent.FLAG_ONE_SHOT)

        val stringChannelId = stringFromResId(R.string.notifications_channel_all)

        val notificationBuilder = NotificationCompat.Builder(App.instance.applicationContext, stringChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setColor(colorFromAttrId(R.attr.colorPrimary))
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)

        val notification = notificationBuilder.build()

        // From Android O on, a notification needs an existing channel. Creating a channel again
        // with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(stringChannelId, stringFromResId(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationIdInt, notification)

        // Both broadcasts go through the current activity, so if it yields null, neither is sent,
        // even though the notification was already posted.
        val didReceiveNotificationBroadcast = DidReceiveNotificationBroadcastReceiver.createIntent()
        val updateAlertsBroadcast = UpdateAlertsBroadcastReceiver.createIntent(UpdateAlertsBroadcastReceiver.Type.All)

        (App.currentActivity.get() as BaseActivity<*, *>?)?.sendBroadcast(updateAlertsBroadcast)
        (App.currentActivity.get() as BaseActivity<*, *>?)?.sendBroadcast(didReceiveNotificationBroadcast)
    }
}
