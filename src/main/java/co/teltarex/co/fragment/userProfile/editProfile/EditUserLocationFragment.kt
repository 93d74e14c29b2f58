/*
 * Saves a location picked in the inherited location picker to the user's profile, then updates the
 * locally held user state. Param hands the location, an empty string and the save label to the
 * base picker's parameters. On confirmation, the location is sent through editMiscInfo with every
 * other argument null. Only after the user info request that follows it answers are the cached
 * location, the toast and the navigable callback handled.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.GetLocationFragment
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Location
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import kotlinx.android.parcel.Parcelize

class EditUserLocationFragment : GetLocationFragment() {
    private val userService : IUserService = Service.get(IUserService::class.java)
    private val userManager : IUserManager = Manager.get(IUserManager::class.java)

    @Parcelize
    class Param(override val location: Location) : GetLocationFragment.Param(
        location,
        "",
        R.string.save.stringFromResId()
    )

    /**
     * The two requests are chained: getUserInfo is issued inside the editMiscInfo callback, so it
     * starts only after the edit has responded.
     */
    override fun confirmLocation(location: co.teltarex.co.model.Location) {
        startAsync {
            userService.editMiscInfo(
                null,
                null,
                location,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                safeResponse {
                    userService.getUserInfo(userManager.userId, safeResponse { user ->
                        finishAsync()
                        // The cached location comes from the confirmed argument, not from the
                        // fetched user.
                        userManager.location = location
                        toast(R.string.saved.stringFromResId())
                        navigable.getLocationFragmentDidFinish(this, location)
                    })
                }
            )
        }
    }
}
