/*
 * Checks login state through the user manager, calls requireUserLoginAccess when logged out, and
 * returns whether the user is logged in.
 */
package co.teltarex.co.fragment.base

import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager

interface RequiredUserLoginAccessNavigable {
    fun requireUserLoginAccess()
    fun isRequiredUserLoginAccessEnabled(): Boolean {
        val isLoggedIn = Manager.get(IUserManager::class.java).isLoggedIn()
        if (!isLoggedIn) {
            requireUserLoginAccess()
        }

        return isLoggedIn
    }
}
