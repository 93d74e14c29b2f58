/*
 * Adapts the Retrofit endpoints in RetrofitUserService to the IUserService contract. Each method
 * builds a call and hands it, together with a Response callback, to the project's enqueue or
 * enqueueAlgoliaList extension. Some methods wrap the caller's Response so that they forward only
 * a field of the server result (items, count) or report plain Unit. getUserInfo also writes to
 * shared state: the IUserManager fetched from Manager and the injected updateUserLocation lambda,
 * but only when the fetched user is the current user. changeProfilePicture reads image bytes from
 * the file cache before sending.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.extension.enqueueAlgoliaList
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.manager.interfaces.IUserManager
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
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.net.retrofit.RetrofitUserService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * updateUserLocation is called only from getUserInfo, with the location of the current user's own
 * profile; the code that builds this service decides what the lambda does with it.
 */
class UserService(
        private val retrofitUserService: RetrofitUserService,
        private val updateUserLocation: (Location) -> Unit)
    : IUserService {

    override fun login(email: String, password: String, response: Response<UserLogin>) =
            retrofitUserService.login(email, password).enqueue(response)

    override fun loginViaFacebook(id: String, email: String, name: String, response: Response<UserLogin>) =
            retrofitUserService.loginViaFacebook(id, email, name).enqueue(response)

    override fun register(model: RegistrationInfo, response: Response<Boolean>) =
            retrofitUserService.register(model).enqueue(response)

    override fun forgotPassword(email: String, response: Response<Boolean>) =
            retrofitUserService.forgotPassword(email).enqueue(response)

    /**
     * The caller's argument order (skip, response, limit) differs from the Retrofit call (skip,
     * limit), so any change to either signature must keep the paging values matched.
     */
    override fun getFollowers(userId: String, skip: Int, response: Response<List<User>>, limit: Int) =
            retrofitUserService.getFollowers(userId, skip, limit).enqueue(response)

    override fun getFollowingUsers(userId: String, skip: Int, response: Response<List<User>>, limit: Int) =
            retrofitUserService.getFollowingUsers(userId, skip, limit).enqueue(response)

    override fun isUsernameAvailable(username: String, response: Response<Boolean>) =
            retrofitUserService.isUsernameAvailable(username).enqueue(response)

    override fun isEmailAvailable(email: String, response: Response<Boolean>) =
            retrofitUserService.isEmailAvailable(email).enqueue(response)

    /**
     * The one flag picks between two different endpoints, and both report into the same response.
     */
    override fun follow(userId: String, follow: Boolean, response: Response<Boolean>) {
        if (follow)
            retrofitUserService.follow(userId).enqueue(response)
        else
            retrofitUserService.unfollow(userId).enqueue(response)
    }

    /**
     * filterSold is sent inverted, so filterSold = true passes false as the second argument. Only
     * the wrapper's items list reaches the caller.
     */
    override fun getItems(userId: String, skip: Int, response: Response<List<Item>>, filterSold: Boolean, limit: Int) =
            retrofitUserService.getItems(userId, !filterSold, skip, limit).enqueue(Response({ ItemWrapper -> response.onResponse(ItemWrapper.items) }, { response.onError(it) }))

    override fun getUserInfo(userId: String, response: Response<in User>) =
            retrofitUserService.getUserInfo(userId).enqueue(Response({
                // The user manager is looked up when the response arrives, not when this service
                // is built.
                with(Manager.get<IUserManager>()) {
                    // userId here is the method parameter, while this.userId belongs to the
                    // IUserManager receiver, so the shared state changes only when the requested
                    // profile is the current user's.
                    if (userId == this.userId) {
                        updateUserLocation(it.location)
                        this.userPictureUrl = it.pictureUrl
                    }
                }
                // The caller is notified after the location and picture URL are updated, so its
                // callback already sees the new values in IUserManager.
                response.onResponse(it)
            }, { response.onError(it) }))

    override fun getFavouriteItems(userId: String, skip: Int, response: Response<List<Item>>, limit: Int) =
            retrofitUserService.getFavouriteItems(userId, skip, limit).enqueue(response)

    override fun getReviews(userId: String, skip: Int, response: Response<List<Review>>, limit: Int) =
            retrofitUserService.getReviews(userId, skip, limit).enqueue(response)

    override fun verifyEmail(email: String, response: Response<Unit>) =
            retrofitUserService.verifyEmail(email).enqueue(response)

    override fun verifyPhoneNumber(phone: String, countryCode: String, response: Response<Boolean>) =
            retrofitUserService.verifyPhoneNumber(phone, countryCode).enqueue(response)

    override fun verifyPhoneCode(code: String, response: Response<Boolean>) =
            retrofitUserService.verifyPhoneCode(code).enqueue(response)

    override fun logout(response: Response<Unit>) =
            retrofitUserService.logout().enqueue(response)

    // the new password is also sent as its confirmation
    override fun changePassword(oldPassword: String, newPassword: String, response: Response<Unit>) = retrofitUserService.changePassword(
            oldPassword,
            newPassword,
            newPassword
    ).enqueue(response)

    override fun changeEmail(oldEmail: String, newEmail: String, response: Response<Unit>) = retrofitUserService.changeEmail(oldEmail, newEmail).enqueue(response)

    override fun changeProfilePicture(photoCacheKey: String, response: Response<Unit>) {
        val profilePictureBody = Manager.get<IFileCacheManager>().getBytes(photoCacheKey).let {
            MultipartBody.Part.createFormData("picture", "picture.jpg", it.toRequestBody("image/*".toMediaTypeOrNull()))
        }
        retrofitUserService.changeProfilePicture(profilePictureBody).enqueue(response)
    }

    override fun editMiscInfo(name: String?, nickname: String?,
                              location: Location?,
                              favouriteCategories: Array<Int>?, quickFilters: Array<Int>?,
                              notifications: Array<Int>?,
                              isStudent: Boolean?, universityId: String?, universityYearOfStudy: Int?, universityCourse: String?,
                              response: Response<Unit>) {

        // Each array is joined with commas, so [3, 7, 12] becomes "3,7,12". A null array stays
        // null, while an empty array becomes "". A null location sends null for both the latitude
        // and the longitude.
        retrofitUserService.editMiscInfo(name, nickname,
                favouriteCategories?.joinToString(separator = ","),
                quickFilters?.joinToString(separator = ","),
                notifications?.joinToString(separator = ","),
                location?.latitude, location?.longitude,
                isStudent, universityId, universityYearOfStudy, universityCourse).enqueue(response)
    }

    override fun deleteAccount(response: Response<Unit>) =
            retrofitUserService.deleteAccount().enqueue(response)

    override fun getNotifications(skip: Int, response: Response<List<Notification>>, limit: Int) =
            retrofitUserService.getNotifications(skip, limit).enqueue(response)

    /**
     * The server's body is dropped and the caller always gets Unit on success. Errors are passed
     * through unchanged.
     */
    override fun notificationSeen(notificationId: String, response: Response<in Unit>) =
            retrofitUserService.notificationSeen(notificationId).enqueue(Response({ response.onResponse(Unit) }, response.onError))

    /**
     * Unlike notificationSeen and notificationsDeleteAll, this passes the caller's Response
     * straight through, with no wrapping.
     */
    override fun notificationsSeenAll(response: Response<Unit>) =
            retrofitUserService.notificationsSeenAll().enqueue(response)

    /**
     * As in notificationSeen, success is reported as Unit and errors are forwarded as they are.
     */
    override fun notificationsDeleteAll(response: Response<in Unit>) =
            retrofitUserService.notificationsDeleteAll().enqueue(Response({ response.onResponse(Unit) }, response.onError))

    /**
     * The reason is sent as its enum ordinal, so reordering or inserting Report.User constants
     * changes the numbers the server receives.
     */
    override fun reportUser(userId: String, reason: Report.User, response: Response<Unit>) =
            retrofitUserService.reportUser(userId, reason.ordinal).enqueue(response)

    /**
     * The platform argument is always the fixed string "android", paired with the caller's token.
     */
    override fun registerNotifications(token: String, response: Response<Boolean>) =
            retrofitUserService.registerNotifications("android", token).enqueue(response)

    /**
     * Only myUniOnly is read from params. The result goes through enqueueAlgoliaList rather than
     * enqueue.
     */
    override fun searchForUsers(keyword: String, skip: Int, limit: Int, params: FilterParams,
                                response: Response<List<User>>) =
            retrofitUserService.searchForUsers(keyword, params.myUniOnly, skip, limit)
                    .enqueueAlgoliaList(response)

    /**
     * Response<in Configuration> lets a caller pass a Response typed for a supertype of
     * Configuration.
     */
    override fun getConfiguration(response: Response<in Configuration>) =
            retrofitUserService.getConfiguration().enqueue(response)

    /**
     * The server answers with a wrapper, and only its count field is forwarded. Errors go to the
     * caller unchanged.
     */
    override fun getUnseenNotificationsCount(response: Response<Int>) =
            retrofitUserService.getUnseenNotificationsCount().enqueue(Response({ CountWrapper -> response.onResponse(CountWrapper.count) }, { response.onError(it) }))

    /**
     * This works the same way as the unseen notifications count, using the messages endpoint
     * instead.
     */
    override fun getUnseenMessagesCount(response: Response<Int>) =
            retrofitUserService.getUnseenMessagesCount().enqueue(Response({ CountWrapper -> response.onResponse(CountWrapper.count) }, { response.onError(it) }))
}
