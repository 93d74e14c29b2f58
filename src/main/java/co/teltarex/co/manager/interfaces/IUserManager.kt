/*
 * Defines the user session store: login and logout, whether a user is logged in, saved
 * configuration, one-time flags for the intro and coach marks, and cached user data such as
 * location, fee, token, picture and categories. Recent searches and recent search locations are
 * read-only lists that change only through the two add methods. The chosen filter type and view
 * type are plain read-write properties.
 */
package co.teltarex.co.manager.interfaces

import androidx.annotation.Keep
import co.teltarex.co.model.Category
import co.teltarex.co.model.Configuration
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Location
import co.teltarex.co.model.LocationPrediction
import co.teltarex.co.model.UserLogin

@Keep
interface IUserManager : IManager {
    fun login(loginInfo: UserLogin)

    fun logout()

    fun saveConfiguration(configuration: Configuration)

    fun isLoggedIn(): Boolean

    /**
     * Each flag from here to coachMarkFilterFeedSeen records whether a one-time intro or coach
     * mark has already been shown.
     */
    var introSeen: Boolean
    var paymentsEnabled: Boolean
    var coachMarkItemDetailFavouriteSeen: Boolean
    var coachMarkItemDetailShareSeen: Boolean
    var coachMarkItemDetailMakeOfferSeen: Boolean
    var coachMarkMakeOfferCashSeen: Boolean
    var coachMarkMakeOfferItemSeen: Boolean
    var coachMarkMakeOfferButtonSeen: Boolean
    var coachMarkAddItemSeen: Boolean
    var coachMarkUserDetailFollowSeen: Boolean
    var coachMarkUserDetailMessageSeen: Boolean
    var coachMarkOwnUserDetailTabsSeen: Boolean
    var coachMarkGroupRequestsSeen: Boolean
    var coachMarkGroupMembersSeen: Boolean
    var coachMarkGroupItemsSeen: Boolean
    var coachMarkGroupAddSeen: Boolean
    var coachMarkChatSeen: Boolean
    var coachMarkFilterFeedSeen: Boolean
    var location: Location
    var paperclipFee: Double
    var userId: String
    var token: String
    var userPictureUrl: String
    var notificationToken: String?
    var universityFilterEnabled: Boolean
    var deprecatedUniversitySignedIn: Boolean
    var categories: List<Category>
    val recentSearch: List<FilterParams>
    val recentSearchLocations: List<LocationPrediction>
    var recentSearchFilterType: FilterParams.Type
    var recentSearchFilterViewType: FilterParams.ViewType
    /**
     * Nullable, so callers must handle null as a third state alongside true and false.
     */
    var userHasPaymentAccount: Boolean?
    fun addRecentSearch(filterParams: FilterParams)
    fun addRecentSearchLocation(locationPrediction: LocationPrediction)
}
