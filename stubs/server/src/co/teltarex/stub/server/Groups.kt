// Stand-in for the app's backend: group endpoints (members, admins, join requests, invites, blocks, reports, posts, items).
package co.teltarex.stub.server

import java.util.TimeZone

fun Store.gloc(g: Group) = g.location ?: users[g.ownerId]!!.location

fun Store.findGroups(t: String, myUni: Boolean, v: User?, at: Loc? = null, dist: Double? = null, private: Boolean? = null, cat: String? = null) =
    groups.values.reversed().filter { g ->
        (g.name.contains(t, true) || g.description.orEmpty().contains(t, true)) && v?.id !in g.blocked &&
            (!myUni || v?.universityId != null && users[g.ownerId]?.universityId == v.universityId) && (private == null || g.public != private) &&
            (cat.isNullOrEmpty() || path(g.categoryId).any { it.id == cat }) && (at == null || dist == null || miles(at, gloc(g)) <= dist)
    }.sortedByDescending { it.members.size }

fun Store.algoliaGroup(g: Group, v: User?) = obj("id" to g.id, "thumbnail" to g.images.firstOrNull().orEmpty(), "name" to g.name,
    "description" to g.description, "memberCount" to g.members.size, "isPrivate" to !g.public, "isAdmin" to (v?.id in g.admins),
    "isOwner" to (v?.id == g.ownerId), "category" to cats[g.categoryId]!!.let { obj("id" to it.id, "name" to it.name) }, "location" to gloc(g))

fun Store.admin(r: Call, id: String? = r["groupId"]) = group(id).also { if (r.u.id !in it.admins) fail() }
fun Store.member(r: Call, id: String? = r["groupId"]) = group(id).also { if (r.u.id !in it.members) fail() }
/** The bulk calls act on what existed when the app sent its device-local timestamp. */
fun Store.until(r: Call) = r["timestamp"]?.let { runCatching { parse(it, TimeZone.getDefault()) + 999 }.getOrNull() } ?: Long.MAX_VALUE

fun Store.join(g: Group, u: User) {
    if (u.id in g.blocked) fail()
    if (u.id in g.members) return
    if (g.public || u.id in g.invites) {
        g.members += u.id; g.invites -= u.id; g.joinRequests -= u.id
    } else if (g.joinRequests.put(u.id, now()) == null) g.admins.forEach { notify(it, u.id, 13, group = g.id, user = u.id) }
}

fun Store.approve(g: Group, uid: String, by: String) {
    g.joinRequests.remove(uid) ?: fail()
    g.members += uid
    notify(uid, by, 10, group = g.id)
}

fun Store.leave(g: Group, uid: String) {
    g.members -= uid; g.admins -= uid; g.postNotifications -= uid
}

fun Store.addToGroup(g: Group, i: Item, by: String) {
    if (g.items.add(i.id)) g.members.filter { g.postNotifications[it] ?: 0 in setOf(0, 1) }.forEach { notify(it, by, 8, group = g.id, item = i.id) }
}

fun Routes.groups() {
    post("createGroup") { r ->
        val cat = r.str("newCategoryId").also { if (it !in cats) fail() }
        val g = Group(id("g"), r.u.id, short(), now())
        g.name = r.str("name").ifBlank { fail() }; g.public = r.bool("public") ?: true; g.categoryId = cat; g.location = r.loc()
        g.images = r.files.map { saveImage(it.bytes) }
        g.members += r.u.id; g.admins += r.u.id
        groups[g.id] = g
        groupJson(g, r.me)
    }
    post("editGroup") { r ->
        val g = admin(r)
        r["newCategoryId"]?.let { if (it !in cats) fail(); g.categoryId = it }
        r.files.firstOrNull()?.let { g.images = listOf(saveImage(it.bytes)) }
        r["name"]?.let { g.name = it.ifBlank { fail() } }
        r["description"]?.let { g.description = it }
        r.bool("public")?.let { g.public = it }
        if (r["dontChangeLocation"] == null && r.files.isEmpty()) g.location = r.loc()
        null
    }
    post("groups/editNotificationSettings") { r -> member(r).postNotifications[r.u.id] = r.int("postNotifications")?.takeIf { it in 0..3 } ?: fail(); null }
    get("groups/getById", ANY) { r -> groupJson(group(r["groupId"]), r.me) }
    get("groups/invites") { r -> r.page(groups.values.filter { r.u.id in it.invites }).map { groupJson(it, r.me) } }
    get("groups/hasInvites") { r -> groups.values.any { r.u.id in it.invites } }
    get("groupMembers", ANY) { r -> group(r["groupId"]).let { g -> r.page(g.members.mapNotNull { users[it] }).map { userJson(it, r.me, g = g) } } }
    get("admins", ANY) { r -> group(r["groupId"]).let { g -> r.page(g.admins.mapNotNull { users[it] }).map { userJson(it, r.me, g = g) } } }
    get("blockedUsers") { r -> admin(r).let { g -> r.page(g.blocked.mapNotNull { users[it] }).map { userJson(it, r.me, g = g) } } }
    get("membershipRequests") { r -> admin(r).let { g -> r.page(g.joinRequests.keys.mapNotNull { users[it] }).map { userJson(it, r.me, g = g) } } }
    get("groupRequests", ANY) { r ->
        r.page(groupRequests.values.filter { it.groupId == group(r["groupId"]).id }.reversed()).map {
            obj("id" to it.id, "resolved" to it.resolved, "text" to it.text, "creator" to userJson(users[it.creatorId]!!, r.me), "created" to date(it.created))
        }
    }
    get("groups/itemGroups", ANY) { r ->
        r.page(groups.values.filter { r["itemId"] in it.items && (it.public || r.me?.id in it.members) }).map { groupJson(it, r.me) }
    }
    get("itemsForGroup", ANY) { r ->
        val g = group(r["groupId"])
        val l = if (g.public || r.me?.id in g.members) g.items.reversed().mapNotNull { items[it] }.filter { it.available } else emptyList()
        r.page(l).map { itemJson(it, r.me) }
    }
    get("groups/itemsToAdd") { r ->
        val g = member(r)
        r.page(items.values.filter { it.userId == r.u.id && it.available && it.id !in g.items }.reversed()).map { itemJson(it, r.me) }
    }
    get("groups/byCategory", ANY) { r -> r.page(findGroups("", false, r.me, cat = r.str("newCategoryId"))).map { groupJson(it, r.me) } }
    get("groups/recommendedGroups", ANY) { r ->
        r.page(findGroups("", false, r.me, private = if (r.bool("public") == true) false else null).filter { r.me?.id !in it.members }.sortedByDescending { it.created }).map { groupJson(it, r.me) }
    }
    get("groups/recommendedGroupsByNewCategories", ANY) { r ->
        val at = r.loc() ?: r.me?.location
        val l = groups.values.filter { r.me?.id !in it.members && r.me?.id !in it.blocked }
        tree.map { c -> l.filter { path(it.categoryId).first() == c }.sortedBy { g -> at?.let { miles(it, gloc(g)) } ?: 0.0 }.map { groupJson(it, r.me) } }
    }
    get("feed/groups/featured", ANY) { r ->
        val l = findGroups("", false, r.me).filter { it.public }.sortedByDescending { it.created }
        obj("total" to l.size, "groups" to r.page(l).map { groupJson(it, r.me) })
    }
    get("algolia/groups", ANY) { r ->
        r.page(findGroups(r["term"].orEmpty(), r.bool("myUniversity") == true, r.me, r.loc(), r.dbl("distance"), r.bool("isPrivate"), r["categoryId"]), "offset")
            .map { algoliaGroup(it, r.me) }
    }
    get("groups/reportedUsers") { r ->
        val g = admin(r)
        r.page(reports.filter { it.kind == "member" && it.groupId == g.id }.reversed().distinctBy { it.target }).mapNotNull { p ->
            users[p.target]?.let { obj("userId" to it.id, "name" to it.name, "pictureUrl" to it.pictureUrl, "reason" to p.reason) }
        }
    }
    get("suggestedFriendsForInvite") { r ->
        val g = member(r)
        val k = r["keyword"].orEmpty()
        r.page(contacts(r.u).filter { it.id !in g.members && it.id !in g.blocked && (it.name.contains(k, true) || it.nickname.contains(k, true)) })
            .map { userJson(it, r.me, g = g) }
    }
    get("userGroups", ANY) { r -> r.page(groups.values.filter { r["userId"] in it.members }).map { groupJson(it, r.me) } }
    get("groups/userGroupsWithoutItemAdded") { r ->
        r.page(groups.values.filter { r.u.id in it.members && r["itemId"] !in it.items }).map { groupJson(it, r.me) }
    }

    // membership
    post("requestJoin") { r -> join(group(r["groupId"]), r.u); null }
    post("groups/requestJoinMultiple") { r -> r.list("groupsIds[]").forEach { join(group(it), r.u) }; null }
    post("groups/leaveGroup") { r -> leave(member(r), r.u.id); null }
    post("groups/approveInvite") { r -> group(r["groupId"]).let { if (r.u.id !in it.invites) fail(); join(it, r.u) }; null }
    post("groups/ignoreInvite") { r -> group(r["groupId"]).invites -= r.u.id; null }
    post("inviteUsersToGroup") { r ->
        val g = member(r)
        val who = if (r.bool("inviteAll") == true) contacts(r.u).map { it.id } else r.list("userIds[]").map { user(it).id }
        who.filter { it !in g.members && it !in g.blocked && g.invites.add(it) }.forEach { notify(it, r.u.id, 7, group = g.id, user = r.u.id) }
        null
    }
    post("approveMembershipRequest") { r -> approve(admin(r), r.str("userToApproveId"), r.u.id); null }
    post("ignoreMembershipRequest") { r -> admin(r).joinRequests.remove(r.str("userToIgnore")) ?: fail(); null }
    post("approveAllMembershipRequests") { r ->
        val g = admin(r); val t = until(r)
        g.joinRequests.filter { it.value <= t }.keys.toList().forEach { approve(g, it, r.u.id) }
        null
    }
    post("ignoreAllMembershipRequests") { r -> val g = admin(r); val t = until(r); g.joinRequests.values.removeIf { it <= t }; null }
    post("makeAdmin") { r ->
        val g = admin(r); val id = r.str("userToBeAdmin")
        if (id !in g.members) fail()
        if (g.admins.add(id)) notify(id, r.u.id, 11, group = g.id)
        null
    }
    post("removeAdmin") { r -> val g = admin(r); val id = r.str("userToRemove"); if (id == g.ownerId) fail(); g.admins -= id; null }
    post("removeMember") { r -> val g = admin(r); val id = r.str("userToRemoveId"); if (id == g.ownerId) fail(); leave(g, id); null }
    post("blockUser") { r ->
        val g = admin(r); val id = r.str("userToBlockId")
        if (id == g.ownerId) fail()
        leave(g, id); g.joinRequests -= id; g.invites -= id; g.blocked += id
        null
    }
    post("groups/blockAllUsers") { r ->
        val g = admin(r); val t = until(r)
        reports.filter { it.kind == "member" && it.groupId == g.id && it.created <= t && it.target != g.ownerId }.map { it.target }.toSet().forEach {
            leave(g, it); g.blocked += it
        }
        reports.removeIf { it.kind == "member" && it.groupId == g.id && it.target in g.blocked }
        null
    }
    post("unblockUser") { r -> admin(r).blocked -= r.str("userToUnblockId"); null }

    // reports
    post("groups/reportGroup") { r -> report("group", r.u.id, group(r["reportedGroupId"]).id, r.int("reasonId"), -1); null }
    post("groups/reportUser") { r -> member(r).let { g -> report("member", r.u.id, user(r["reportedUserId"]).id, r.int("reasonId"), -100, g.id) }; null }
    post("groups/ignoreReportUser") { r -> val g = admin(r); reports.removeIf { it.kind == "member" && it.groupId == g.id && it.target == r["reportedUserId"] }; null }
    post("groups/ignoreReportAllUsers") { r ->
        val g = admin(r); val t = until(r)
        reports.removeIf { it.kind == "member" && it.groupId == g.id && it.created <= t }
        null
    }

    // posts ("requests") in a group
    post("addGroupRequest") { r ->
        val g = member(r)
        GroupRequest(id("q"), g.id, r.u.id, r.str("message").ifBlank { fail() }, now()).also { groupRequests[it.id] = it }
        g.members.filter { g.postNotifications[it] ?: 0 in setOf(0, 2) }.forEach { notify(it, r.u.id, 9, group = g.id, user = r.u.id) }
        null
    }
    post("groups/editRequest") { r -> groupRequests[r["requestId"]]?.takeIf { it.creatorId == r.u.id }?.let { it.text = r.str("message") } ?: fail(); null }
    fun Store.req(r: Call) = groupRequests[r["requestId"]]?.takeIf { it.creatorId == r.u.id || r.u.id in group(it.groupId).admins } ?: fail()
    post("deleteRequest") { r -> groupRequests.remove(req(r).id); null }
    post("markRequestResolved") { r -> req(r).resolved = true; null }
    post("markRequestUnresolved") { r -> req(r).resolved = false; null }

    // items in groups
    post("groups/addItemToGroups") { r ->
        val i = mine(r, r["itemId"])
        val gs = if (r.bool("addToAll") == true) groups.values.filter { r.u.id in it.members } else r.list("groupsIds[]").map { member(r, it) }
        gs.forEach { addToGroup(it, i, r.u.id) }
        null
    }
    post("groups/addItemsToGroup") { r -> val g = member(r); r.list("itemIds[]").map { mine(r, it) }.forEach { addToGroup(g, it, r.u.id) }; null }
    post("groups/removeItem") { r ->
        val g = group(r["groupId"])
        if (items[r["itemId"]]?.userId != r.u.id && r.u.id !in g.admins) fail()
        g.items -= r.str("itemId")
        null
    }
}
