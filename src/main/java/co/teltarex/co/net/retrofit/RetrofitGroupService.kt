/*
 * Declares the Retrofit calls behind group features: creating and editing groups, handling
 * membership, invitations, admins, blocks and reports, placing items in groups, and fetching paged
 * or searched group lists. Retrofit turns this interface into a proxy, and each method only builds
 * an unexecuted Call. No request goes out until the caller executes or enqueues it. Every path is
 * relative, so it resolves against the base URL of the Retrofit instance. Responses are typed as
 * Result wrappers, with Result<Unit> for the calls whose payload is not modeled.
 */
package co.teltarex.co.net.retrofit

import co.teltarex.co.model.CountedGroups
import co.teltarex.co.model.Group
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.model.Item
import co.teltarex.co.model.ReportedUser
import co.teltarex.co.model.User
import co.teltarex.co.model.algolia.AlgoliaGroup
import co.teltarex.co.net.Result
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RetrofitGroupService {
    /**
     * The fields go out in a form-encoded body under the annotation names, so the Kotlin name text
     * is sent as message.
     */
    @FormUrlEncoded
    @POST("addGroupRequest")
    fun addGroupRequest(@Field("groupId") groupId: String, @Field("message") text: String): Call<Result<Unit>>

    /**
     * Retrofit repeats a List field once per element, so groupsIds of [a, b] becomes
     * groupsIds[]=a&groupsIds[]=b. An empty list adds no groupsIds[] entry at all. addToAll is
     * sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("groups/addItemToGroups")
    fun addItemToGroups(@Field("itemId") itemId: String, @Field("groupsIds[]") groupsIds: List<String>, @Field("addToAll") addToAll: Boolean): Call<Result<Unit>>

    /**
     * Uses the same per-element encoding as addItemToGroups, turned around: one group and many
     * items under itemIds[].
     */
    @FormUrlEncoded
    @POST("groups/addItemsToGroup")
    fun addItemsToGroup(@Field("groupId") groupId: String, @Field("itemIds[]") itemIds: List<String>): Call<Result<Unit>>

    /**
     * timestamp is a String sent unchanged. The approve-all, block-all and both ignore-all calls
     * take the same groupId plus timestamp pair.
     */
    @FormUrlEncoded
    @POST("approveAllMembershipRequests")
    fun approveAllMembershipRequests(@Field("groupId") groupId: String, @Field("timestamp") timestamp: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/approveInvite")
    fun approveInvite(@Field("groupId") groupId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("approveMembershipRequest")
    fun approveMembershipRequest(@Field("groupId") groupId: String, @Field("userToApproveId") userId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/blockAllUsers")
    fun blockAllUsers(@Field("groupId") groupId: String, @Field("timestamp") timestamp: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("blockUser")
    fun blockUser(@Field("groupId") groupId: String, @Field("userToBlockId") userId: String): Call<Result<Unit>>

    /**
     * In this multipart upload the image part has no annotation name because a MultipartBody.Part
     * carries its own. Each RequestBody is wrapped in a form-data part named by its annotation.
     * Callers must build every text value as a RequestBody, so latitude 52.5 travels as a body
     * holding 52.5 with the media type the caller chose.
     */
    @Multipart
    @POST("createGroup")
    fun createGroup(@Part image: MultipartBody.Part, @Part("name") name: RequestBody,
                    @Part("public") isPublic: RequestBody, @Part("newCategoryId") categoryId: RequestBody,
                    @Part("latitude") latitude: RequestBody, @Part("longitude") longitude: RequestBody): Call<Result<Group>>


    @FormUrlEncoded
    @POST("deleteRequest")
    fun deleteGroupRequest(@Field("requestId") requestId: String): Call<Result<Unit>>

    /**
     * Several methods share the editGroup path, and each sends a different subset of fields. The
     * default true for dontChangeLocation is filled in at the Kotlin call site, so leaving it out
     * still sends dontChangeLocation=true.
     */
    @FormUrlEncoded
    @POST("editGroup")
    fun editGroupCategory(@Field("groupId") groupId: String,
                          @Field("newCategoryId") categoryId: String,
                          @Field("dontChangeLocation") dontChangeLocation: Boolean = true): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("editGroup")
    fun editGroupDescription(@Field("groupId") groupId: String,
                             @Field("description") description: String,
                             @Field("dontChangeLocation") dontChangeLocation: Boolean = true): Call<Result<Unit>>

    /**
     * This multipart variant of editGroup takes groupId as a RequestBody, so the caller sets its
     * content. It sends no dontChangeLocation part.
     */
    @Multipart
    @POST("editGroup")
    fun editGroupImage(@Part("groupId") groupId: RequestBody, @Part image: MultipartBody.Part): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("editGroup")
    fun editGroupLocation(@Field("groupId") groupId: String,
                          @Field("latitude") latitude: Float?,
                          @Field("longitude") longitude: Float?): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("editGroup")
    fun editGroupName(@Field("groupId") groupId: String,
                      @Field("name") name: String,
                      @Field("dontChangeLocation") dontChangeLocation: Boolean = true): Call<Result<Unit>>

    /**
     * postNotifications is sent as the decimal text of the Int.
     */
    @FormUrlEncoded
    @POST("groups/editNotificationSettings")
    fun editGroupNotificationSettings(@Field("groupId") groupId: String,
                                      @Field("postNotifications") postNotification: Int): Call<Result<Unit>>

    /**
     * When called with only groupId and false, this sends public=false together with
     * dontChangeLocation=true.
     */
    @FormUrlEncoded
    @POST("editGroup")
    fun editGroupPrivacy(@Field("groupId") groupId: String,
                         @Field("public") isPublic: Boolean,
                         @Field("dontChangeLocation") dontChangeLocation: Boolean = true): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/editRequest")
    fun editGroupRequest(@Field("requestId") requestId: String,
                         @Field("message") text: String): Call<Result<Unit>>

    /**
     * skip and limit go into the query string. Calling with skip 20 and limit 10 gives
     * groupId=...&skip=20&limit=10, the ten entries after the first twenty. The other skip/limit
     * list calls page the same way.
     */
    @GET("admins")
    fun getAdmins(@Query("groupId") groupId: String,
                  @Query("skip") skip: Int,
                  @Query("limit") limit: Int): Call<Result<List<User>>>

    @GET("blockedUsers")
    fun getBlockedUsers(@Query("groupId") groupId: String,
                        @Query("skip") skip: Int,
                        @Query("limit") limit: Int): Call<Result<List<User>>>


    /**
     * The coordinates are non-null here, so both are always in the URL. The response is typed as a
     * list of lists of groups.
     */
    @GET("groups/recommendedGroupsByNewCategories")
    fun getDiscoveryGroups(@Query("latitude") latitude: Float,
                           @Query("longitude") longitude: Float): Call<Result<List<List<Group>>>>


    /**
     * Unlike the other paged calls, this one is typed to return CountedGroups rather than a bare
     * list.
     */
    @GET("feed/groups/featured")
    fun getFeaturedGroups(@Query("skip") skip: Int,
                          @Query("limit") limit: Int): Call<Result<CountedGroups>>

    @GET("groups/getById")
    fun getGroup(@Query("groupId") groupId: String): Call<Result<Group>>

    @GET("groups/invites")
    fun getGroupInvites(@Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("groupMembers")
    fun getGroupMembers(@Query("groupId") groupId: String,
                        @Query("skip") skip: Int,
                        @Query("limit") limit: Int): Call<Result<List<User>>>

    @GET("groupRequests")
    fun getGroupRequests(@Query("groupId") groupId: String,
                         @Query("skip") skip: Int,
                         @Query("limit") limit: Int): Call<Result<List<GroupRequest>>>

    @GET("groups/itemGroups")
    fun getItemGroups(@Query("itemId") itemId: String,
                      @Query("skip") skip: Int,
                      @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("itemsForGroup")
    fun getItems(@Query("groupId") groupId: String,
                 @Query("skip") skip: Int,
                 @Query("limit") limit: Int): Call<Result<List<Item>>>

    @GET("membershipRequests")
    fun getMembershipRequests(@Query("groupId") groupId: String,
                              @Query("skip") skip: Int,
                              @Query("limit") limit: Int): Call<Result<List<User>>>

    @GET("groups/itemsToAdd")
    fun getMyItemsToAdd(@Query("groupId") groupId: String,
                        @Query("skip") skip: Int,
                        @Query("limit") limit: Int): Call<Result<List<Item>>>

    /**
     * This overloads the next method. Kotlin picks between them by the first argument's type: a
     * String category id goes to groups/byCategory, and a Boolean public flag goes to
     * groups/recommendedGroups.
     */
    @GET("groups/byCategory")
    fun getRecommendedGroups(@Query("newCategoryId") categoryId: String,
                             @Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("groups/recommendedGroups")
    fun getRecommendedGroups(@Query("public") isPublic: Boolean,
                             @Query("skip") skip: Int, @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("groups/reportedUsers")
    fun getReportedUsers(@Query("groupId") groupId: String,
                         @Query("skip") skip: Int,
                         @Query("limit") limit: Int): Call<Result<List<ReportedUser>>>

    /**
     * keyword is non-null, so it appears in every request alongside the paging values.
     */
    @GET("suggestedFriendsForInvite")
    fun getSuggestedFriendsForInvite(@Query("groupId") groupId: String,
                                     @Query("keyword") keyword: String,
                                     @Query("skip") skip: Int,
                                     @Query("limit") limit: Int): Call<Result<List<User>>>

    @GET("userGroups")
    fun getUserGroups(@Query("userId") userId: String,
                      @Query("skip") skip: Int,
                      @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("groups/userGroupsWithoutItemAdded")
    fun getUserGroupsToAddItemTo(@Query("itemId") itemId: String,
                                 @Query("skip") skip: Int,
                                 @Query("limit") limit: Int): Call<Result<List<Group>>>

    @GET("groups/hasInvites")
    fun hasGroupInvites(): Call<Result<Boolean>>

    @FormUrlEncoded
    @POST("ignoreAllMembershipRequests")
    fun ignoreAllMembershipRequests(@Field("groupId") groupId: String, @Field("timestamp") timestamp: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/ignoreReportAllUsers")
    fun ignoreAllReportUsers(@Field("groupId") groupId: String, @Field("timestamp") timestamp: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/ignoreInvite")
    fun ignoreInvite(@Field("groupId") groupId: String): Call<Result<Unit>>

    /**
     * The user id goes under userToIgnore here. The per-user calls each use their own field name
     * for the target user.
     */
    @FormUrlEncoded
    @POST("ignoreMembershipRequest")
    fun ignoreMembershipRequest(@Field("groupId") groupId: String, @Field("userToIgnore") userId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/ignoreReportUser")
    fun ignoreReportUser(@Field("groupId") groupId: String, @Field("reportedUserId") userId: String): Call<Result<Unit>>

    /**
     * userIds[] repeats once per element like groupsIds[]. inviteAll travels as a separate boolean
     * field in the same body.
     */
    @FormUrlEncoded
    @POST("inviteUsersToGroup")
    fun inviteUsersToGroup(@Field("groupId") groupId: String, @Field("userIds[]") userIds: List<String>, @Field("inviteAll") inviteAll: Boolean): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/leaveGroup")
    fun leave(@Field("groupId") groupId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("makeAdmin")
    fun makeAdmin(@Field("groupId") groupId: String, @Field("userToBeAdmin") userId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("markRequestResolved")
    fun markGroupRequestResolved(@Field("requestId") requestId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("markRequestUnresolved")
    fun markGroupRequestUnresolved(@Field("requestId") requestId: String): Call<Result<Unit>>

    /**
     * The target goes under userToRemove, while removeMember below sends userToRemoveId.
     */
    @FormUrlEncoded
    @POST("removeAdmin")
    fun removeAdmin(@Field("groupId") groupId: String, @Field("userToRemove") userId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/removeItem")
    fun removeItem(@Field("groupId") groupId: String, @Field("itemId") itemId: String): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("removeMember")
    fun removeMember(@Field("groupId") groupId: String, @Field("userToRemoveId") userId: String): Call<Result<Unit>>

    /**
     * The group id goes out under reportedGroupId rather than groupId. reasonId is an Int sent as
     * decimal text. reportMember uses the same reasonId field and adds reportedUserId.
     */
    @FormUrlEncoded
    @POST("groups/reportGroup")
    fun reportGroup(@Field("reportedGroupId") groupId: String, @Field("reasonId") reasonId: Int): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("groups/reportUser")
    fun reportMember(@Field("groupId") groupId: String, @Field("reportedUserId") userId: String, @Field("reasonId") reasonId: Int): Call<Result<Unit>>

    @FormUrlEncoded
    @POST("requestJoin")
    fun requestJoin(@Field("groupId") groupId: String): Call<Result<Unit>>

    /**
     * Only a repeated groupsIds[] field is sent, so an empty list gives a form body with no
     * fields.
     */
    @FormUrlEncoded
    @POST("groups/requestJoinMultiple")
    fun requestJoinMultiple(@Field("groupsIds[]") groupsIds: List<String>): Call<Result<Unit>>

    /**
     * Search names the paging start offset in the query, while the Kotlin parameter keeps the name
     * skip. Retrofit leaves a null query value out of the URL. Passing null for all five nullable
     * filters therefore sends just term, myUniversity, offset and limit.
     */
    @GET("algolia/groups")
    fun searchForGroups(@Query("term") text: String,
                        @Query("myUniversity") myUniversityOnly: Boolean,
                        @Query("offset") skip: Int,
                        @Query("limit") limit: Int,
                        @Query("distance") distance: Int?,
                        @Query("latitude") latitude: Float?,
                        @Query("longitude") longitude: Float?,
                        @Query("isPrivate") isPrivate: Boolean?,
                        @Query("categoryId") categoryId: String?): Call<Result<List<AlgoliaGroup>>>

    /**
     * This mirrors blockUser with the same groupId field, but the user id goes under
     * userToUnblockId.
     */
    @FormUrlEncoded
    @POST("unblockUser")
    fun unblockUser(@Field("groupId") groupId: String, @Field("userToUnblockId") userId: String): Call<Result<Unit>>
}
