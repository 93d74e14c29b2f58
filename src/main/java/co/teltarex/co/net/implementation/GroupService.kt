/*
 * Adapts the group service interface to a Retrofit endpoint set. Each method builds a call on
 * retrofitGroupService and passes it, with the caller's Response callback, to the shared enqueue
 * helper, so results and errors come back through that callback instead of as return values. A few
 * methods prepare data first. Discovery reads the current location. Group creation and image edits
 * load cached image bytes and send them as a multipart part. Bulk actions stamp the current time
 * as text, and search goes through enqueueAlgoliaList. The class holds no state beyond its two
 * constructor dependencies.
 */
package co.teltarex.co.net.implementation

import co.teltarex.co.extension.enqueue
import co.teltarex.co.extension.enqueueAlgoliaList
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IFileCacheManager
import co.teltarex.co.model.CountedGroups
import co.teltarex.co.model.CreateGroupInfo
import co.teltarex.co.model.DiscoveryGroups
import co.teltarex.co.model.FilterParams
import co.teltarex.co.model.Group
import co.teltarex.co.model.GroupRequest
import co.teltarex.co.model.Item
import co.teltarex.co.model.Location
import co.teltarex.co.model.Report
import co.teltarex.co.model.ReportedUser
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.net.retrofit.RetrofitGroupService

import java.util.Date

import khronos.toString

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * getCurrentLocation is a function rather than a stored Location, so each discovery request uses
 * wherever the device is at call time, not where it was when this object was built.
 */
class GroupService constructor(
        private val getCurrentLocation: () -> Location,
        private val retrofitGroupService: RetrofitGroupService
) : IGroupService {

    /**
     * The interface takes the callback before limit, but the Retrofit call takes skip then limit.
     * Pagination arguments are passed through unchanged in that reordered form here and in the
     * other paged methods.
     */
    override fun getItemGroups(itemId: String, skip: Int, response: Response<List<Group>>, limit: Int) {
        enqueue(retrofitGroupService.getItemGroups(itemId, skip, limit), response)
    }

    override fun getUserGroups(userId: String, skip: Int, response: Response<List<Group>>, limit: Int) {
        enqueue(retrofitGroupService.getUserGroups(userId, skip, limit), response)
    }

    override fun getUserGroupsToAddItemTo(userId: String, itemId: String, skip: Int, limit: Int, response: Response<List<Group>>) {
        enqueue(retrofitGroupService.getUserGroupsToAddItemTo(itemId, skip, limit), response)
    }

    /**
     * This overload is chosen by a Boolean first argument, the one below by a String category id.
     * The Boolean goes ahead of skip and limit in the Retrofit call.
     */
    override fun getRecommendedGroups(skip: Int, filterPublicOnly: Boolean, response: Response<List<Group>>, limit: Int) {
        enqueue(retrofitGroupService.getRecommendedGroups(filterPublicOnly, skip, limit), response)
    }

    override fun getRecommendedGroups(categoryId: String, skip: Int, response: Response<List<Group>>, limit: Int) {
        enqueue(retrofitGroupService.getRecommendedGroups(categoryId, skip, limit), response)
    }

    /**
     * The location is read once per call, so latitude and longitude in one request always come
     * from the same fix.
     */
    override fun getDiscoveryGroups(response: Response<DiscoveryGroups>) {
        val location = getCurrentLocation()
        // The inner Response adapts the raw payload. On success it builds a DiscoveryGroups from
        // whatever the endpoint returned before calling the caller's onResponse.
        enqueue(retrofitGroupService.getDiscoveryGroups(location.latitude, location.longitude), Response( {
            response.onResponse(DiscoveryGroups(it))
        }, {
            // Errors are forwarded unchanged, so the caller sees the same error object enqueue
            // produced.
            response.onError(it)
        }))
    }

    override fun addItemToGroups(itemId: String, groupIds: List<String>, response: Response<Unit>, addToAll: Boolean) {
        enqueue(retrofitGroupService.addItemToGroups(itemId, groupIds, addToAll), response)
    }

    override fun requestJoin(groupId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.requestJoin(groupId), response)
    }

    override fun requestJoinMultiple(groupIds: List<String>, response: Response<Unit>) {
        enqueue(retrofitGroupService.requestJoinMultiple(groupIds), response)
    }

    override fun createGroup(groupInfo: CreateGroupInfo, response: Response<Group>) {
        val requestBody = Manager.get(IFileCacheManager::class.java).getBytes(groupInfo.imageCacheKey).toRequestBody("image/*".toMediaTypeOrNull())
        val imageBody = MultipartBody.Part.createFormData("picture", "picture.jpg", requestBody)
        // All text fields travel as FORM-typed multipart bodies alongside the image. The public
        // flag is sent as the text true or false.
        enqueue(retrofitGroupService.createGroup(imageBody,
                groupInfo.name.toRequestBody(MultipartBody.FORM),
                groupInfo.public.toString().toRequestBody(MultipartBody.FORM),
                groupInfo.category!!.id.toRequestBody(MultipartBody.FORM),
                groupInfo.location?.latitude.toString().toRequestBody(MultipartBody.FORM),
                groupInfo.location?.longitude.toString().toRequestBody(MultipartBody.FORM)), response)
    }

    override fun getGroup(groupId: String, response: Response<Group>) {
        enqueue(retrofitGroupService.getGroup(groupId), response)
    }

    override fun getItems(groupId: String, skip: Int, response: Response<List<Item>>, limit: Int) {
        enqueue(retrofitGroupService.getItems(groupId, skip, limit), response)
    }

    override fun getGroupRequests(groupId: String, skip: Int, response: Response<List<GroupRequest>>, limit: Int) {
        enqueue(retrofitGroupService.getGroupRequests(groupId, skip, limit), response)
    }

    /**
     * One Boolean selects between two separate endpoints rather than being sent as a field. For
     * example, false routes to markGroupRequestUnresolved.
     */
    override fun markGroupRequestResolved(resolved: Boolean, requestId: String, response: Response<Unit>) {
        if (resolved) {
            enqueue(retrofitGroupService.markGroupRequestResolved(requestId), response)
        } else {
            enqueue(retrofitGroupService.markGroupRequestUnresolved(requestId), response)
        }
    }

    override fun addGroupRequest(groupId: String, text: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.addGroupRequest(groupId, text), response)
    }

    override fun editGroupRequest(requestId: String, text: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.editGroupRequest(requestId, text), response)
    }

    override fun deleteGroupRequest(requestId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.deleteGroupRequest(requestId), response)
    }

    override fun getGroupMembers(groupId: String, skip: Int, response: Response<List<User>>, limit: Int) {
        enqueue(retrofitGroupService.getGroupMembers(groupId, skip, limit), response)
    }

    override fun getMyItemsToAdd(groupId: String, skip: Int, response: Response<List<Item>>, limit: Int) {
        enqueue(retrofitGroupService.getMyItemsToAdd(groupId, skip, limit), response)
    }

    override fun addItemsToGroup(groupId: String, itemIds: List<String>, response: Response<Unit>) {
        enqueue(retrofitGroupService.addItemsToGroup(groupId, itemIds), response)
    }

    override fun getAdmins(groupId: String, skip: Int, response: Response<List<User>>, limit: Int) {
        enqueue(retrofitGroupService.getAdmins(groupId, skip, limit), response)
    }

    override fun leave(groupId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.leave(groupId), response)
    }

    override fun editGroupNotificationSettings(groupId: String, postNotification: Group.PostNotification, response: Response<Unit>) {
        // The server receives the enum's ordinal, so the first PostNotification constant is sent
        // as 0. Reordering the constants changes what existing settings mean on the wire.
        enqueue(retrofitGroupService.editGroupNotificationSettings(groupId, postNotification.ordinal), response)
    }

    override fun editGroupImage(groupId: String, cacheKey: String, response: Response<Unit>) {
        // This uses the same upload shape as createGroup: cached bytes under field picture, file
        // name picture.jpg. Because the request is multipart, the group id also has to be wrapped
        // as a FORM body instead of being sent as a plain string.
        val requestBody = Manager.get(IFileCacheManager::class.java).getBytes(cacheKey).toRequestBody("image/*".toMediaTypeOrNull())
        val imageBody = MultipartBody.Part.createFormData("picture", "picture.jpg", requestBody)
        enqueue(retrofitGroupService.editGroupImage(groupId.toRequestBody(MultipartBody.FORM), imageBody), response)
    }

    override fun editGroupName(groupId: String, name: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.editGroupName(groupId, name), response)
    }

    override fun editGroupDescription(groupId: String, description: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.editGroupDescription(groupId, description), response)
    }

    override fun editGroupPrivacy(groupId: String, privacy: Group.Privacy, response: Response<Unit>) {
        // The Privacy value is reduced to a Boolean by its toBoolean method before sending.
        enqueue(retrofitGroupService.editGroupPrivacy(groupId, privacy.toBoolean()), response)
    }

    override fun editGroupCategory(groupId: String, categoryId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.editGroupCategory(groupId, categoryId), response)
    }

    override fun editGroupLocation(groupId: String, location: Location?, response: Response<Unit>) {
        // A null location sends null for both coordinates in one call. Latitude and longitude are
        // never mixed from different sources.
        enqueue(retrofitGroupService.editGroupLocation(groupId, location?.latitude, location?.longitude), response)
    }

    override fun getMembershipRequests(groupId: String, skip: Int, response: Response<List<User>>, limit: Int) {
        enqueue(retrofitGroupService.getMembershipRequests(groupId, skip, limit), response)
    }

    override fun approveMembershipRequest(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.approveMembershipRequest(groupId, userId), response)
    }

    override fun ignoreMembershipRequest(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.ignoreMembershipRequest(groupId, userId), response)
    }

    override fun approveAllMembershipRequests(groupId: String, response: Response<Unit>) {
        // The bulk approve carries the device's current time, formatted as year-month-day with a
        // 24-hour clock to the second. It is sent as text, not as an epoch number.
        enqueue(retrofitGroupService.approveAllMembershipRequests(groupId, Date().toString("yyyy-MM-dd HH:mm:ss")), response)
    }

    override fun ignoreAllMembershipRequests(groupId: String, response: Response<Unit>) {
        // This uses the same timestamp format as the bulk approve. The time is taken fresh at each
        // call.
        enqueue(retrofitGroupService.ignoreAllMembershipRequests(groupId, Date().toString("yyyy-MM-dd HH:mm:ss")), response)
    }

    override fun blockUser(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.blockUser(groupId, userId), response)
    }

    override fun unblockUser(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.unblockUser(groupId, userId), response)
    }

    override fun ignoreReportUser(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.ignoreReportUser(groupId, userId), response)
    }

    override fun blockAllUsers(groupId: String, response: Response<Unit>) {
        // The bulk block and the bulk ignore below also stamp the current time in that same text
        // format. Any change to the pattern should be made in all four places together.
        enqueue(retrofitGroupService.blockAllUsers(groupId, Date().toString("yyyy-MM-dd HH:mm:ss")), response)
    }

    override fun ignoreAllReportUsers(groupId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.ignoreAllReportUsers(groupId, Date().toString("yyyy-MM-dd HH:mm:ss")), response)
    }

    override fun getReportedUsers(groupId: String, skip: Int, response: Response<List<ReportedUser>>, limit: Int) {
        enqueue(retrofitGroupService.getReportedUsers(groupId, skip, limit), response)
    }

    override fun getSuggestedFriendsForInvite(groupId: String, keyword: String, skip: Int, response: Response<List<User>>, limit: Int) {
        enqueue(retrofitGroupService.getSuggestedFriendsForInvite(groupId, keyword, skip, limit), response)
    }

    override fun inviteUsersToGroup(groupId: String, userIds: List<String>, inviteAll: Boolean, response: Response<Unit>) {
        enqueue(retrofitGroupService.inviteUsersToGroup(groupId, userIds, inviteAll), response)
    }

    override fun hasGroupInvites(response: Response<Boolean>) {
        enqueue(retrofitGroupService.hasGroupInvites(), response)
    }

    override fun getGroupInvites(skip: Int, response: Response<List<Group>>, limit: Int) {
        enqueue(retrofitGroupService.getGroupInvites(skip, limit), response)
    }

    override fun respondToGroupInvite(groupId: String, approve: Boolean, response: Response<Unit>) {
        if (approve) {
            // Approving and ignoring are different endpoints, chosen by approve. Neither call
            // sends the Boolean itself.
            enqueue(retrofitGroupService.approveInvite(groupId), response)
        } else {
            enqueue(retrofitGroupService.ignoreInvite(groupId), response)
        }
    }

    override fun getBlockedUsers(groupId: String, skip: Int, response: Response<List<User>>, limit: Int) {
        enqueue(retrofitGroupService.getBlockedUsers(groupId, skip, limit), response)
    }

    override fun makeAdmin(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.makeAdmin(groupId, userId), response)
    }

    override fun removeAdmin(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.removeAdmin(groupId, userId), response)
    }

    override fun removeMember(groupId: String, userId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.removeMember(groupId, userId), response)
    }

    override fun removeItem(groupId: String, itemId: String, response: Response<Unit>) {
        enqueue(retrofitGroupService.removeItem(groupId, itemId), response)
    }

    override fun reportMember(groupId: String, userId: String, reason: Report.User, response: Response<Unit>) {
        // The report reason is sent by ordinal, the same as notification settings, so the order of
        // Report.User constants is part of the request format. reportGroup below does the same
        // with Report.Group.
        enqueue(retrofitGroupService.reportMember(groupId, userId, reason.ordinal), response)
    }

    override fun reportGroup(groupId: String, reason: Report.Group, response: Response<Unit>) {
        enqueue(retrofitGroupService.reportGroup(groupId, reason.ordinal), response)
    }

    override fun getFeaturedGroups(skip: Int, limit: Int, response: Response<CountedGroups>) {
        // Unlike the other paged calls, this one returns CountedGroups rather than a bare list,
        // and it takes limit before the callback.
        enqueue(retrofitGroupService.getFeaturedGroups(skip, limit), response)
    }

    override fun searchForGroups(keyword: String, skip: Int, limit: Int, params: FilterParams, response: Response<List<Group>>) {
        // Search results go through enqueueAlgoliaList instead of enqueue. The filters map as
        // follows. A null privacyType sends null, PRIVATE sends true, and any other type sends
        // false. A missing location sends null coordinates, and a missing category sends a null
        // id. myUniOnly and distance pass through as given.
        enqueueAlgoliaList(retrofitGroupService.searchForGroups(keyword, params.myUniOnly, skip, limit, params.distance, params.location?.latitude, params.location?.longitude, params.privacyType?.run { this == FilterParams.PrivacyType.PRIVATE }, params.category?.id), response)
    }

}
