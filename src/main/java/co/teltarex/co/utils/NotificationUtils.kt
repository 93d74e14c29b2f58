/*
 * Sends a notification token to the server for a logged-in user. The token is stored on the user
 * manager only after the server accepts it.
 */
package co.teltarex.co.utils

import android.util.Log
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Response
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService

object NotificationUtils {

    /**
     * Nothing is sent when no user is logged in. Exceptions thrown while fetching the manager and
     * service or starting the call are caught and printed, not passed to the caller.
     */
    fun registerToken(token: String) {
        try {
            val userManager = Manager.get<IUserManager>()
            val userService = Service.get<IUserService>()

            if (userManager.isLoggedIn())
                userService.registerNotifications(token, Response<Boolean>({
                    Log.d(NotificationUtils::class.java.simpleName, "NOTIFICATION TOKEN: sent to server OK")
                    // Stored only on success, so a failed send leaves the earlier token in place.
                    userManager.notificationToken = token
                }, {
                    Log.e(NotificationUtils::class.java.simpleName, "NOTIFICATION TOKEN: sent to server fail: $it")
                }))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
