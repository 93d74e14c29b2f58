/*
 * Checks that a follow push reaches the system tray and that tapping it works. A follow through
 * the backend creates a note, and the app is logged in as the followed user without being
 * launched. A FirebaseMessageService built by Robolectric receives a message whose data carries
 * that note's id and the follower's id. The last notification posted is then read back, and
 * MainActivity starts with its content intent. It must show the follower's screen and mark the
 * note seen.
 */
package co.teltarex.co.alerts

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.teltarex.co.Backend
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.idleUntil
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.UserLogin
import co.teltarex.co.services.FirebaseMessageService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** A follow push posts a system notification whose intent opens MainActivity at the follower and marks it seen. */
    @Test
    fun openPushNotification() {
        val me = person("Lee"); val kim = person("Kim")
        kim.call("follow", "userId" to me.id)
        // The follow's note is the latest one for this user.
        val note = Backend.store.notes.last { it.userId == me.id }
        // Logs in as launchAs does, but leaves the activity to the notification's intent.
        Manager[IUserManager::class.java].run { introSeen = true; login(Gson().fromJson(me.login, UserLogin::class.java)) }
        Robolectric.buildService(FirebaseMessageService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app@fcm")
            .setData(mapOf("notificationTitle" to "Kim", "notificationText" to "Kim started following you", "message" to "FollowedYou",
                "notificationId" to note.id, "senderId" to kim.id, "userId" to kim.id)).build())
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The last notification the shadow manager recorded is the one this message posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The content intent's saved intent is what a tap would start.
        val intent = shadowOf(posted.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { main.lastFragment?.javaClass?.simpleName == "UserDetailFragment" })
        // The note record read earlier must become seen once the app opens it.
        assertTrue(idleUntil { note.seen })
    }
}
