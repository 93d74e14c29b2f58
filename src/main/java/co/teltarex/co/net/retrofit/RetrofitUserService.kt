/*
 * Declares the Retrofit endpoints for accounts and the social side of the app. These cover
 * registration, login and verification, profile edits, following, notifications, user search, and
 * paged listings of a user's items, favourites, followers, following and reviews. Each method
 * returns a Call over the app's Result wrapper and sends nothing until the call is executed or
 * enqueued. Most requests are form posts or GETs with query values. register sends a serialized
 * body and changeProfilePicture a multipart part. Several actions share one path and differ only
 * in the fields they send.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.Configuration
import co.teltarex.co.model.CountWrapper
import co.teltarex.co.model.Item
import co.teltarex.co.model.Notification
import co.teltarex.co.model.RegistrationInfo
import co.teltarex.co.model.Review
import co.teltarex.co.model.User
import co.teltarex.co.model.UserLogin
import co.teltarex.co.model.algolia.AlgoliaUser
import co.teltarex.co.net.Result
import co.teltarex.co.net.implementation.ItemService
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RetrofitUserService {

    @POST("register")
    fun register(@Body model: RegistrationInfo): Call<Result<Boolean>>

    /**
     * logout and deleteAccount send no parameters at all.
     */
    @POST("logout")
    fun logout(): Call<Result<Unit>>

    @POST("users/delete")
    fun deleteAccount(): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("users/verifyEmail")
    fun verifyEmail(@Field("email") email: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("users/verifyPhoneNumber")
    fun verifyPhoneNumber(
        @Field("phone") phone: String,
        @Field("countryCode") countryCode: String
    ): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("users/verifyPhoneCode")
    fun verifyPhoneCode(@Field("code") code: String): Call<Result<Boolean>>

    @GET("configuration")
    fun getConfiguration(): Call<Result<Configuration>>

    /**
     * skip is sent under the query name offset, unlike the other paged calls, which send skip.
     */
    @GET("algolia/users")
    fun searchForUsers(
        @Query("term") keyword: String,
        @Query("myUniversity") myUniOnly: Boolean,
        @Query("offset") skip: Int,
        @Query("limit") limit: Int
    ): Call<Result<List<AlgoliaUser>>>

    /**
     * This call shares the login path with loginViaFacebook. The server receives either email and
     * password, or id, email and name.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String, @Field("password") password:
        String
    ): Call<Result<UserLogin>>

    @FormUrlEncoded
    @POST("login")
    fun loginViaFacebook(@Field("id") id: String, @Field("email") email: String, @Field("name") name: String)
            : Call<Result<UserLogin>>

    /**
     * The query key is user1Id, whatever the Kotlin parameter is called.
     */
    @GET("users/getUser")
    fun getUserInfo(@Query("user1Id") userId: String): Call<Result<User>>

    @FormUrlEncoded
    @POST("follow")
    fun follow(@Field("userId") userId: String): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("unfollow")
    fun unfollow(@Field("userId") userId: String): Call<Result<Boolean>>

    @GET("unseenNotificationsCount")
    fun getUnseenNotificationsCount(): Call<Result<CountWrapper>>

    /**
     * Paging goes by query values, so skip=40 and limit=20 request ?skip=40&limit=20.
     */
    @GET("notifications/getByUser")
    fun getNotifications(
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Call<Result<List<Notification>>>

    @POST("notifications/deleteAll")
    fun notificationsDeleteAll(): Call<Result<Boolean>>

    @POST("notifications/markAsSeen")
    fun notificationsSeenAll(): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("notifications/seen")
    fun notificationSeen(@Field("notificationId") notificationId: String): Call<Result<Boolean>>

    @GET("users/forgotPassword")
    fun forgotPassword(@Query("email") email: String): Call<Result<Boolean>>

    /**
     * The reply is ItemService.ItemWrapper rather than a bare list. showSold goes as showSold=true
     * or showSold=false.
     */
    @GET("items/getByUserId")
    fun getItems(
        @Query("userId") userId: String, @Query("showSold")
        showSold: Boolean, @Query("skip") skip: Int, @Query("limit") limit: Int
    ): Call<Result<ItemService.ItemWrapper>>

    @GET("favourite")
    fun getFavouriteItems(
        @Query("userId") userId: String, @Query("skip")
        skip: Int, @Query("limit") limit: Int
    ): Call<Result<List<Item>>>

    @GET("followers")
    fun getFollowers(
        @Query("userId") userId: String, @Query("skip")
        skip: Int, @Query("limit") limit: Int
    ): Call<Result<List<User>>>

    @GET("following")
    fun getFollowingUsers(
        @Query("userId") userId: String, @Query("skip")
        skip: Int, @Query("limit") limit: Int
    ): Call<Result<List<User>>>

    @GET("reviews/getByUser")
    fun getReviews(
        @Query("userId") userId: String, @Query("skip")
        skip: Int, @Query("limit") limit: Int
    ): Call<Result<List<Review>>>

    @GET("messages/unseenCount")
    fun getUnseenMessagesCount(): Call<Result<CountWrapper>>

    /**
     * The token is sent under the field name registerToken.
     */
    @FormUrlEncoded
    @POST("registerPushNotificationToken")
    fun registerNotifications(
        @Field("type") type: String,
        @Field("registerToken") token: String
    ): Call<Result<Boolean>>

    /**
     * reasonId is sent as its decimal text, for example reasonId=3.
     */
    @FormUrlEncoded
    @POST("users/reportUser")
    fun reportUser(@Field("reportedUserId") userId: String, @Field("reasonId") reasonId: Int): Call<Result<Unit>>

    @GET("isEmailAvailable")
    fun isEmailAvailable(@Query("email") email: String): Call<Result<Boolean>>

    @GET("isUsernameAvailable")
    fun isUsernameAvailable(@Query("username") username: String): Call<Result<Boolean>>

    /**
     *
     * @param name                   User in-app name
     * @param nickname               User nickname
     * @param newFavouriteCategories Categories selected by the user
     * @param quickFilters           Quick filters selected by the user
     */
    @FormUrlEncoded
    @POST("users/editMiscellaneousUserInfo")
    fun editMiscInfo(@Field("name") name: String?,
                     @Field("nickname") nickname: String?,
                     @Field("newFavouriteCategories") newFavouriteCategories: String?,
                     @Field("quickFilters") quickFilters: String?,
                     @Field("notifications") notifications: String?,
                     @Field("latitude") latitude: Float?,
                     @Field("longitude") longitude: Float?,
                     @Field("isStudent") isStudent: Boolean?,
                     @Field("universityId") universityId: String?,
                     @Field("universityYearOfStudy") universityYearOfStudy: Int?,
                     @Field("universityCourse") universityCourse: String?): Call<Result<Unit>>

    /**
     * This call and changePassword both post to users/updateProfile, so the only difference
     * between the two requests is which field names are present.
     */
    @FormUrlEncoded
    @POST("users/updateProfile")
    fun changeEmail(
        @Field("oldEmail") oldEmail: String,
        @Field("newEmail") newEmail: String
    ): Call<Result<Unit>>

    /**
     * The fields are named old, new and confirm. confirmPassword is sent exactly as given, with no
     * comparison done here.
     */
    @FormUrlEncoded
    @POST("users/updateProfile")
    fun changePassword(
        @Field("old") oldPassword: String,
        @Field("new") newPassword: String,
        @Field("confirm") confirmPassword: String
    ): Call<Result<Unit>>

    @Multipart
    @POST("users/editMiscellaneousUserInfo")
    fun changeProfilePicture(@Part picture: MultipartBody.Part): Call<Result<Unit>>
}
