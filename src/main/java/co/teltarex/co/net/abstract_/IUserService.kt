package co.teltarex.co.net.abstract_

import co.teltarex.co.model.Configuration
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.Location
import co.teltarex.co.model.Notification
import co.teltarex.co.model.RegistrationInfo
import co.teltarex.co.model.Report
import co.teltarex.co.model.Response
import co.teltarex.co.model.Review
import co.teltarex.co.model.User
import co.teltarex.co.model.UserLogin

/** Provides endpoints for reading, editing and deleting user data. */
interface IUserService : IService {

    /**
     * Creates a user account with a given [RegistrationInfo]. Returns a `Boolean` result of the registration.
     */
    fun register(
        model: RegistrationInfo,
        response: Response<in Boolean>
    )

    /**
     * Returns a Boolean which indicates if [username] is available to be registered.
     */
    fun isUsernameAvailable(
        username: String,
        response: Response<in Boolean>
    )

    /**
     * Returns a Boolean which indicates if [email] is available to be registered.
     */
    fun isEmailAvailable(
        email: String,
        response: Response<in Boolean>
    )

    /**
     * Logs into a user account with a given [email] and [password]. Returns a UserLogin object which contains basic
     * user information.
     */
    fun login(
        email: String,
        password: String,
        response: Response<in UserLogin>
    )

    /**
     * Logs into a user account using Facebook credentials. Returns a UserLogin object which contains basic
     * user information.
     */
    fun loginViaFacebook(
        id: String,
        email: String,
        name: String,
        response: Response<in UserLogin>
    )


    /**
     * Logs out a user.
     * */
    fun logout(
        response: Response<in Unit>
    )

    /**
     * Requests a password reset for the [email] address of a user.
     * */
    fun forgotPassword(
        email: String,
        response: Response<in Boolean>
    )


    /**
     * Verifies a phone number with a given [phone] and [countryCode].
     * */
    fun verifyPhoneNumber(
        phone: String,
        countryCode: String,
        response: Response<in Boolean>
    )

    /**
     * Verifies a phone with a given [code].
     * */
    fun verifyPhoneCode(
        code: String,
        response: Response<in Boolean>
    )


    /**
     * Changes the password of a user.
     */
    fun changePassword(
        oldPassword: String,
        newPassword: String,
        response: Response<in Unit>
    )

    /**
     * Changes the email of a user.
     */
    fun changeEmail(
        oldEmail: String,
        newEmail: String,
        response: Response<in Unit>
    )

    /**
     * Edits the users data. Parameters left `null` are not changed.
     *
     * @param name the first and last name of the user
     * @param nickname username (nickname)
     * */
    fun editMiscInfo(
        name: String? = null,
        nickname: String? = null,
        location: Location? = null,
        favouriteCategories: Array<Int>? = null,
        quickFilters: Array<Int>? = null,
        notifications: Array<Int>? = null,
        isStudent: Boolean? = null,
        universityId: String? = null,
        universityYearOfStudy: Int? = null,
        universityCourse: String? = null,
        response: Response<in Unit>
    )

    /**
     * Deletes the users account.
     * */
    fun deleteAccount(
        response: Response<in Unit>
    )

    /**
     * Changes the profile picture of a user.
     *
     * @param photoCacheKey cache key of the new profile picture
     * */
    fun changeProfilePicture(
        photoCacheKey: String,
        response: Response<in Unit>
    )

    /**
     * Returns basic information about a user with a given [userId].
     */
    fun getUserInfo(
        userId: String,
        response: Response<in User>
    )


    /**
     * Follows or unfollows a user.
     *
     * @param userId id of a user who will be UN/followed.
     * */
    fun follow(
        userId: String,
        follow: Boolean,
        response: Response<in Boolean>
    )

    /**
     * Returns a list of items that belong to a user.
     *
     * @param userId id of a user.
     * @param filterSold whether sold items are filtered out of the response
     *
     * */
    fun getItems(
        userId: String = "",
        skip: Int,
        response: Response<in List<Item>>,
        filterSold: Boolean = false,
        limit: Int = 0
    )

    /**
     * Returns a list of items that a user has liked.
     *
     * @param userId id of a user.
     * */
    fun getFavouriteItems(
        userId: String,
        skip: Int,
        response: Response<in List<Item>>,
        limit: Int = 0
    )

    /**
     * Returns a list of users who follow a user.
     *
     * @param userId id of a user.
     * */
    fun getFollowers(
        userId: String,
        skip: Int,
        response: Response<in List<User>>,
        limit: Int = 0
    )

    /**
     * Returns a list of users which a user follows.
     *
     * @param userId id of a user.
     * */
    fun getFollowingUsers(
        userId: String,
        skip: Int,
        response: Response<in List<User>>,
        limit: Int = 0
    )

    /**
     * Returns the count of unseen notifications of a user.
     * */
    fun getUnseenNotificationsCount(
        response: Response<in Int>
    )

    /**
     * Returns a list of notifications of a user.
     *
     * @param skip number of notifications to skip
     * @param limit number of items to fetch
     * */
    fun getNotifications(
        skip: Int,
        response: Response<in List<Notification>>,
        limit: Int
    )

    /**
     * Prepares a user to receive (device) notifications.
     *
     * @param token registration id identifying the device on which the user is logged in
     * */
    fun registerNotifications(
        token: String,
        response: Response<in Boolean>
    )

    /**
     * Marks a notification as seen.
     *
     * @param notificationId id of a notification
     * */
    fun notificationSeen(
        notificationId: String,
        response: Response<in Unit>
    )

    /**
     * Marks all notifications as seen.
     * */
    fun notificationsSeenAll(
        response: Response<in Unit>
    )

    /**
     * Deletes all notifications of a user.
     * */
    fun notificationsDeleteAll(
        response: Response<in Unit>
    )


    /**
     * Returns a count of conversation where a user has an unread message.
     * */
    fun getUnseenMessagesCount(
        response: Response<in Int>
    )

    /**
     * Returns all available configurations (such as supported locations, categories etc.)
     * */
    fun getConfiguration(
        response: Response<in Configuration>
    )

    /**
     * Returns reviews of a user with a given [userId].
     */
    fun getReviews(
        userId: String,
        skip: Int,
        response: Response<in List<Review>>,
        limit: Int = 0
    )

    /**
     * Reports a user with a given [userId], specifying a [reason].
     * */
    fun reportUser(
        userId: String,
        reason: Report.User,
        response: Response<in Unit>
    )

    /**
     * Returns a list of users matching a [keyword] and the given filter [params].
     * */
    fun searchForUsers(
        keyword: String,
        skip: Int,
        limit: Int,
        params: FilterParams,
        response: Response<in List<User>>
    )

    /** Sends a student verification email to [email]. */
    fun verifyEmail(
        email: String,
        response: Response<in Unit>
    )
}
