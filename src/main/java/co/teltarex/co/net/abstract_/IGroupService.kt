/*
 * Declares the group operations: reading groups with their members, admins, items and requests,
 * and changing membership, moderation, settings and content. Every method returns nothing; its
 * result type appears only as the type argument of its Response parameter, with Unit where no data
 * comes back. List calls page with skip and limit, but where limit sits differs between methods,
 * so check each signature before passing arguments by position.
 */
package co.teltarex.co.net.abstract_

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

interface IGroupService: IService {

    fun addGroupRequest(groupId: String, text: String, response: Response<Unit>)
    /**
     * addToAll is the only parameter after response, so it can be passed by position or left at
     * false.
     */
    fun addItemToGroups(itemId: String, groupIds: List<String>, response: Response<Unit>, addToAll: Boolean = false)
    fun addItemsToGroup(groupId: String, itemIds: List<String>, response: Response<Unit>)
    fun approveAllMembershipRequests(groupId: String, response: Response<Unit>)
    fun approveMembershipRequest(groupId: String, userId: String, response: Response<Unit>)
    fun blockAllUsers(groupId: String, response: Response<Unit>)
    fun blockUser(groupId: String, userId: String, response: Response<Unit>)
    fun createGroup(groupInfo: CreateGroupInfo, response: Response<Group>)
    fun deleteGroupRequest(requestId: String, response: Response<Unit>)
    fun editGroupCategory(groupId: String, categoryId: String, response: Response<Unit>)
    fun editGroupDescription(groupId: String, description: String, response: Response<Unit>)
    /**
     * The new image is referenced by a cache key string, not passed as data.
     */
    fun editGroupImage(groupId: String, cacheKey: String, response: Response<Unit>)
    fun editGroupLocation(groupId: String, location: Location?, response: Response<Unit>)
    fun editGroupName(groupId: String, name: String, response: Response<Unit>)
    fun editGroupNotificationSettings(groupId: String, postNotification: Group.PostNotification, response: Response<Unit>)
    fun editGroupPrivacy(groupId: String, privacy: Group.Privacy, response: Response<Unit>)
    fun editGroupRequest(requestId: String, text: String, response: Response<Unit>)
    /**
     * limit defaults to 0 here and in getItemGroups and getUserGroups; the other paged calls
     * require it.
     */
    fun getAdmins(groupId: String, skip: Int, response: Response<List<User>>, limit: Int = 0)
    fun getBlockedUsers(groupId: String, skip: Int, response: Response<List<User>>, limit: Int)
    fun getDiscoveryGroups(response: Response<DiscoveryGroups>)
    /**
     * Unlike most list calls here, limit comes before response, and the result is a CountedGroups
     * wrapper rather than a plain list.
     */
    fun getFeaturedGroups(skip: Int, limit: Int, response: Response<CountedGroups>)
    fun getGroup(groupId: String, response: Response<Group>)
    fun getGroupInvites(skip: Int, response: Response<List<Group>>, limit: Int)
    fun getGroupMembers(groupId: String, skip: Int, response: Response<List<User>>, limit: Int)
    fun getGroupRequests(groupId: String, skip: Int, response: Response<List<GroupRequest>>, limit: Int)
    fun getItemGroups(itemId: String, skip: Int, response: Response<List<Group>>, limit: Int = 0)
    fun getItems(groupId: String, skip: Int, response: Response<List<Item>>, limit: Int)
    fun getMembershipRequests(groupId: String, skip: Int, response: Response<List<User>>, limit: Int)
    fun getMyItemsToAdd(groupId: String, skip: Int, response: Response<List<Item>>, limit: Int)
    /**
     * The defaulted filterPublicOnly sits before parameters without defaults, so leaving it out
     * needs response and limit by name, e.g. getRecommendedGroups(0, response = r, limit = 20).
     */
    fun getRecommendedGroups(skip: Int, filterPublicOnly: Boolean = false, response: Response<List<Group>>, limit: Int)
    /**
     * Overload told apart by its leading categoryId String where the other has the Int skip.
     */
    fun getRecommendedGroups(categoryId: String, skip: Int, response: Response<List<Group>>, limit: Int)
    fun getReportedUsers(groupId: String, skip: Int, response: Response<List<ReportedUser>>, limit: Int)
    fun getSuggestedFriendsForInvite(groupId: String, keyword: String, skip: Int, response: Response<List<User>>, limit: Int)
    fun getUserGroups(userId: String, skip: Int, response: Response<List<Group>>, limit: Int = 0)
    /**
     * Takes both a user id and an item id, and like searchForGroups puts limit before response.
     */
    fun getUserGroupsToAddItemTo(userId: String, itemId: String, skip: Int, limit: Int, response: Response<List<Group>>)
    fun hasGroupInvites(response: Response<Boolean>)
    fun ignoreAllMembershipRequests(groupId: String, response: Response<Unit>)
    fun ignoreAllReportUsers(groupId: String, response: Response<Unit>)
    fun ignoreMembershipRequest(groupId: String, userId: String, response: Response<Unit>)
    fun ignoreReportUser(groupId: String, userId: String, response: Response<Unit>)
    fun inviteUsersToGroup(groupId: String, userIds: List<String>, inviteAll: Boolean, response: Response<Unit>)
    fun leave(groupId: String, response: Response<Unit>)
    fun makeAdmin(groupId: String, userId: String, response: Response<Unit>)
    /**
     * resolved comes before requestId, the reverse of the other methods here, where the id leads.
     */
    fun markGroupRequestResolved(resolved: Boolean, requestId: String, response: Response<Unit>)
    fun removeAdmin(groupId: String, userId: String, response: Response<Unit>)
    fun removeItem(groupId: String, itemId: String, response: Response<Unit>)
    fun removeMember(groupId: String, userId: String, response: Response<Unit>)
    /**
     * Reasons are typed per target: Report.Group for a group here, Report.User for a member in
     * reportMember.
     */
    fun reportGroup(groupId: String, reason: Report.Group, response: Response<Unit>)
    fun reportMember(groupId: String, userId: String, reason: Report.User, response: Response<Unit>)
    fun requestJoin(groupId: String, response: Response<Unit>)
    fun requestJoinMultiple(groupIds: List<String>, response: Response<Unit>)
    fun respondToGroupInvite(groupId: String, approve: Boolean, response: Response<Unit>)
    fun searchForGroups(keyword: String, skip: Int, limit: Int, params: FilterParams, response: Response<List<Group>>)
    fun unblockUser(groupId: String, userId: String, response: Response<Unit>)
}
