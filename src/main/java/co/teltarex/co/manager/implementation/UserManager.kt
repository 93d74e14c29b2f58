/*
 * Stores the signed-in user's session, location, feature settings, recent searches and onboarding
 * flags in the given SharedPreferences, with each property reading or writing its own key on every
 * access and nothing cached in memory. Writes go through apply(), so a value is readable at once
 * while the disk write finishes in the background. login, logout and saveConfiguration set several
 * properties together. Recent searches and categories are kept as Gson JSON arrays and parsed
 * again on each read. The public location is built from three private string-backed fields.
 */
package co.teltarex.co.manager.implementation

import android.content.SharedPreferences
import co.teltarex.co.extension.toEnum
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Category
import co.teltarex.co.model.Configuration
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Location
import co.teltarex.co.model.LocationPrediction
import co.teltarex.co.model.UserLogin
import com.google.gson.Gson

class UserManager(private val prefs: SharedPreferences) : IUserManager {
    /**
     * An empty string means no user; isLoggedIn depends on this, and logout writes it back.
     */
    override var userId: String
        get() = prefs.getString("user_id", "") ?: ""
        set(value) {
            prefs.edit().putString("user_id", value).apply()
        }

    override var userPictureUrl: String
        get() = prefs.getString("user_picture_url", "") ?: ""
        set(value) {
            prefs.edit().putString("user_picture_url", value).apply()
        }

    /**
     * Three states are packed into one int: -1 is unknown, 1 is true, and any other number is
     * false. A key that was never written reads as the default -1, which gives null.
     */
    override var userHasPaymentAccount: Boolean?
        get() = when (prefs.getInt("user_has_payment_account", -1)) {
            -1 -> null
            1 -> true
            else -> false
        }
        set(value) {
            val i = when (value) {
                null -> -1
                true -> 1
                false -> 0
            }

            prefs.edit().putInt("user_has_payment_account", i).apply()
        }

    override var token: String
        get() = prefs.getString("api_token", "") ?: ""
        set(value) {
            prefs.edit().putString("api_token", value).apply()
        }
    /**
     * The fee is stored as a Float, so values are narrowed: 0.1 comes back as about 0.10000000149.
     * It reads 1.0 until saveConfiguration writes it.
     */
    override var paperclipFee: Double
        get() = prefs.getFloat("paperclip_fee", 1f).toDouble()
        set(value) {
            prefs.edit().putFloat("paperclip_fee", value.toFloat()).apply()
        }

    override var paymentsEnabled: Boolean
        get() = prefs.getBoolean("paymentsEnabled", false)
        set(value) {
            prefs.edit().putBoolean("paymentsEnabled", value).apply()
        }

    /**
     * Each read builds a new Location from the three private keys. The setter stores a null name
     * as "", so it reads back as an empty name.
     */
    override var location: Location
        get() = Location(latitude, longitude, locationName)
        set(value) {
            latitude = value.latitude
            longitude = value.longitude
            locationName = value.name ?: ""
        }

    /**
     * The JSON is parsed again on every access. If the key is absent or the text can't be turned
     * into an array, the exception is caught and an empty list is returned.
     */
    override val recentSearch: List<FilterParams>
        get() {
            val string = prefs.getString("recent_search_full", "")
            return try {
                Gson().fromJson(string, Array<FilterParams>::class.java).asList()
            } catch (ignored: Exception) {
                listOf<FilterParams>()
            }
        }

    override var universityFilterEnabled: Boolean
        get() = prefs.getBoolean("universityFilterEnabled", false)
        set(value) {
            prefs.edit().putBoolean("universityFilterEnabled", value).apply()
        }

    /**
     * Stored as a string, not a float. The default coordinates apply only while the key is absent.
     * A stored text that isn't a number makes toFloat throw, and nothing here catches it.
     */
    private var latitude: Float
        get() {
            val string = prefs.getString("location_lat", "51.509865")
            return (string ?: "51.509865").toFloat()
        }
        set(value) {
            prefs.edit().putString("location_lat", value.toString()).apply()
        }
    /**
     * Same storage and default rules as latitude, using its own key and default.
     */
    private var longitude: Float
        get() {
            val string = prefs.getString("location_lng", "-0.118092")
            return (string ?: "-0.118092").toFloat()
        }
        set(value) {
            prefs.edit().putString("location_lng", value.toString()).apply()
        }
    private var locationName: String
        get() {
            return prefs.getString("location_name", "") ?: ""
        }
        set(value) {
            prefs.edit().putString("location_name", value).apply()
        }

    // Only signing out is supported; it clears the stored university id.
    override var deprecatedUniversitySignedIn: Boolean
        get() = prefs.getString("universityId", null) != null
        set(value) {
            // Passing true does nothing. The getter reports signed in whenever the key holds any
            // value, so it stays true until false is written.
            if (!value) {
                prefs.edit().putString("universityId", null).apply()
            }
        }

    /**
     * The enum is stored by ordinal, so reordering ViewType constants changes the meaning of
     * values already saved. GRID_VIEW is used when the key is missing.
     */
    override var recentSearchFilterViewType: FilterParams.ViewType
        get() = prefs.getInt("filterViewType", FilterParams.ViewType.GRID_VIEW.ordinal)
            .toEnum(FilterParams.ViewType::class)
        set(value) {
            prefs.edit().putInt("filterViewType", value.ordinal).apply()
        }

    /**
     * Stored by ordinal like the view type, with ITEMS as the default. addRecentSearch writes this
     * key.
     */
    override var recentSearchFilterType: FilterParams.Type
        get() = prefs.getInt("filterType", FilterParams.Type.ITEMS.ordinal)
            .toEnum(FilterParams.Type::class)
        set(value) {
            prefs.edit().putInt("filterType", value.ordinal).apply()
        }

    /**
     * Parsed like recentSearch: a missing key or failed parse gives an empty list.
     */
    override val recentSearchLocations: List<LocationPrediction>
        get() {
            val string = prefs.getString("recentSearchLocations", "")
            return try {
                Gson().fromJson(string, Array<LocationPrediction>::class.java).asList()
            } catch (ignored: Exception) {
                listOf<LocationPrediction>()
            }
        }

    /**
     * Only userId is checked, so a user with an empty token still counts as logged in if an id is
     * stored.
     */
    override fun isLoggedIn(): Boolean
        = userId.isNotEmpty()

    /**
     * This reads null only before the first write. logout stores "", so after logging out it reads
     * as an empty string, not null.
     */
    override var notificationToken: String?
        get() = prefs.getString("notificationToken", null)
        set(value) {
            prefs.edit().putString("notificationToken", value).apply()
        }

    /**
     * Each coach-mark flag stays false until it is set, and logout does not reset any of them.
     */
    override var coachMarkAddItemSeen: Boolean
        get() = prefs.getBoolean("coachMarkAddItemSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkAddItemSeen", value).apply()
        }

    override var coachMarkFilterFeedSeen: Boolean
        get() = prefs.getBoolean("coachMarkFilterFeedSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkFilterFeedSeen", value).apply()
        }

    override var coachMarkOwnUserDetailTabsSeen: Boolean
        get() = prefs.getBoolean("coachMarkOwnUserDetailTabsSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkOwnUserDetailTabsSeen", value).apply()
        }

    override var coachMarkUserDetailMessageSeen: Boolean
        get() = prefs.getBoolean("coachMarkUserDetailMessageSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkUserDetailMessageSeen", value).apply()
        }

    override var coachMarkUserDetailFollowSeen: Boolean
        get() = prefs.getBoolean("coachMarkUserDetailFollowSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkUserDetailFollowSeen", value).apply()
        }

    override var coachMarkItemDetailShareSeen: Boolean
        get() = prefs.getBoolean("coachMarkItemDetailShareSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkItemDetailShareSeen", value).apply()
        }

    override var coachMarkItemDetailFavouriteSeen: Boolean
        get() = prefs.getBoolean("coachMarkItemDetailFavouriteSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkItemDetailFavouriteSeen", value).apply()
        }

    override var coachMarkItemDetailMakeOfferSeen: Boolean
        get() = prefs.getBoolean("coachMarkItemDetailMakeOfferSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkItemDetailMakeOfferSeen", value).apply()
        }

    override var coachMarkMakeOfferCashSeen: Boolean
        get() = prefs.getBoolean("coachMarkMakeOfferCashSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkMakeOfferCashSeen", value).apply()
        }

    override var coachMarkMakeOfferItemSeen: Boolean
        get() = prefs.getBoolean("coachMarkMakeOfferItemSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkMakeOfferItemSeen", value).apply()
        }

    override var coachMarkMakeOfferButtonSeen: Boolean
        get() = prefs.getBoolean("coachMarkMakeOfferButtonSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkMakeOfferButtonSeen", value).apply()
        }

    override var coachMarkGroupItemsSeen: Boolean
        get() = prefs.getBoolean("coachMarkGroupItemsSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkGroupItemsSeen", value).apply()
        }

    override var coachMarkGroupRequestsSeen: Boolean
        get() = prefs.getBoolean("coachMarkGroupRequestsSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkGroupRequestsSeen", value).apply()
        }
    override var coachMarkGroupMembersSeen: Boolean
        get() = prefs.getBoolean("coachMarkGroupMembersSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkGroupMembersSeen", value).apply()
        }

    override var coachMarkChatSeen: Boolean
        get() = prefs.getBoolean("coachMarkChatSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkChatSeen", value).apply()
        }

    override var coachMarkGroupAddSeen: Boolean
        get() = prefs.getBoolean("coachMarkGroupAddSeen", false)
        set(value) {
            prefs.edit().putBoolean("coachMarkGroupAddSeen", value).apply()
        }

    override var introSeen: Boolean
        get() = prefs.getBoolean("introSeen", false)
        set(value) {
            prefs.edit().putBoolean("introSeen", value).apply()
        }
    /**
     * The location keys are written through the private fields, which has the same effect as the
     * location setter. The payment flag becomes true or false from whether paymentsAccount is
     * present, never null.
     */
    override fun login(loginInfo: UserLogin) {
        token = loginInfo.api_token
        userId = loginInfo.userId
        userPictureUrl = loginInfo.pictureUrl
        userHasPaymentAccount = loginInfo.paymentsAccount != null
        latitude = loginInfo.location.latitude
        longitude = loginInfo.location.longitude
        locationName = loginInfo.location.name ?: ""

    }

    /**
     * Coordinates are reset to 0, not to the defaults, so later reads give 0.0, 0.0. Recent
     * searches, categories, coach marks and configuration values are left as they are.
     */
    override fun logout() {
        userId = ""
        userPictureUrl = ""
        userHasPaymentAccount = null
        token = ""
        latitude = 0f
        longitude = 0f
        locationName = ""
        notificationToken = ""
    }

    /**
     * A missing key or unreadable JSON gives an empty list. The setter writes the whole list back
     * as one JSON array.
     */
    override var categories: List<Category> get() {
        return try {
            Gson().fromJson(prefs.getString("categories", ""), Array<Category>::class.java).asList()
        } catch (ignored: Exception) {
            listOf()
        }
    }

    set(value) {
        prefs.edit().putString("categories", Gson().toJson(value)).apply()
    }

    /**
     * Copies three feature values from the nested configuration into their own keys. Other
     * configuration fields are not stored.
     */
    override fun saveConfiguration(configuration: Configuration) {
        paperclipFee = configuration.app.features.payments.paperclipFee
        paymentsEnabled = configuration.app.features.payments.enabled
        universityFilterEnabled = configuration.app.features.university.showFilter
    }


    /**
     * The filter type is saved even when the keyword is empty and the search itself is not
     * recorded. Entries are deduplicated by keyword, newest first, keeping three. Example: stored
     * [a, b, c] plus b becomes [b, a, c]; then adding d gives [d, b, a, c], trimmed to [d, b, a].
     */
    override fun addRecentSearch(filterParams: FilterParams) {
        recentSearchFilterType = filterParams.type
        val keyword = filterParams.keyword
        if (keyword.isEmpty()) {
            return
        }
        // This local list shadows the property, so the stored JSON is parsed only once per call.
        val recentSearch = recentSearch.toMutableList()
        val indexOfFirst = recentSearch.indexOfFirst {
            it.keyword == keyword
        }
        // indexOfFirst returns -1 when nothing matches. Only the first match is removed, which is
        // enough because each save keeps keywords unique.
        if (indexOfFirst > -1) {
            recentSearch.removeAt(indexOfFirst)
        }
        recentSearch.add(0, filterParams)
        prefs.edit().putString("recent_search_full", Gson().toJson(recentSearch.take(3))).apply()
    }

    /**
     * Every stored entry with the same id is removed before the new one goes to the front, keeping
     * five. Example: [x, y, z, u, v] plus y becomes [y, x, z, u, v]; then adding w gives [w, y, x,
     * z, u].
     */
    override fun addRecentSearchLocation(locationPrediction: LocationPrediction) {
        val recentSearch = recentSearchLocations.toMutableList()
        recentSearch.removeAll { it.id == locationPrediction.id }
        recentSearch.add(0, locationPrediction)
        prefs.edit().putString("recentSearchLocations", Gson().toJson(recentSearch.take(5))).apply()
    }
}
