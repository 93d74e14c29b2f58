// Stand-in for the app's backend: account, profile, follow, notification, message and lookup-list endpoints.
package co.teltarex.stub.server

private val RISKY = Regex("paypal|bank transfer|western union|moneygram|gift card|whatsapp", RegexOption.IGNORE_CASE)

fun Store.newUser(email: String, password: String, name: String, nickname: String) =
    User(id("u"), email, password, name, nickname, now()).also { it.referralCode = short().uppercase(); users[it.id] = it }

fun Store.nickTaken(n: String, but: User? = null) = users.values.any { it !== but && it.nickname.equals(n, true) }
fun Store.emailTaken(e: String) = users.values.any { it.email.equals(e, true) }
fun Store.ints(s: String?) = s?.split(',')?.mapNotNull { it.trim().toIntOrNull() }

/** Users the given user knows: followers, followed and fellow group members. */
fun Store.contacts(u: User) = (follows.filter { it.first == u.id }.map { it.second } + follows.filter { it.second == u.id }.map { it.first } +
    groups.values.filter { u.id in it.members }.flatMap { it.members }).distinct().filter { it != u.id }.mapNotNull { users[it] }.filter { !it.deleted }

fun Routes.users() {
    // auth and account
    post("register", OPEN) { r ->
        val j = r.json ?: fail()
        val email = j.s("email")?.trim().orEmpty()
        if (email.isEmpty() || emailTaken(email)) fail(-104)
        val nick = j.s("userName").orEmpty().ifEmpty { email.substringBefore('@') }
        if (nickTaken(nick)) fail()
        val referrer = j.s("referralCode")?.takeIf { it.isNotBlank() }?.let { c -> users.values.firstOrNull { it.referralCode.equals(c, true) } ?: fail(-108) }
        newUser(email, j.s("password").orEmpty(), j.s("name").orEmpty(), nick).apply {
            j["location"]?.takeIf { it.isJsonObject }?.asJsonObject?.let { l -> location = Loc(l["latitude"].asFloat, l["longitude"].asFloat, l.s("name")) }
            emailPromotions = j["emailPromotions"]?.asBoolean ?: false
            referredBy = referrer?.id
        }
        true
    }
    post("login", OPEN) { r ->
        val fb = r["id"]
        if (fb != null) {
            val email = r["email"].orEmpty()
            val old = users.values.firstOrNull { it.fbId == fb } ?: users.values.firstOrNull { email.isNotEmpty() && it.email.equals(email, true) }
            val name = r["name"].orEmpty()
            val u = old ?: newUser(email, "", name, generateSequence(0) { it + 1 }.map { n ->
                name.lowercase().filter(Char::isLetterOrDigit).ifEmpty { "user" } + (if (n == 0) "" else "$n")
            }.first { !nickTaken(it) })
            if (u.deleted) fail(-117)
            u.fbId = fb; u.verifiedFacebook = true
            return@post login(u, old == null)
        }
        val u = users.values.firstOrNull { it.email.equals(r["email"], true) } ?: fail(-104)
        if (u.deleted) fail(-117)
        if (u.password != r["password"]) fail(-102)
        login(u)
    }
    post("users/getApiToken", OPEN) { r ->
        val t = tokens.remove(r["token"]) ?: fail(-3)
        login(users[t.userId]?.takeIf { !it.deleted } ?: fail(-3))
    }
    post("logout", ANY) { r -> tokens.remove(r.token); null }
    post("users/delete") { r ->
        r.u.deleted = true
        tokens.values.removeIf { it.userId == r.u.id }
        items.values.filter { it.userId == r.u.id }.forEach { it.deleted = true }
        groups.values.forEach { it.members -= r.u.id; it.admins -= r.u.id }
        null
    }
    post("users/verifyEmail") { r ->
        val e = r.str("email")
        if (!e.equals(r.u.email, true) && emailTaken(e)) fail(-104)
        r.u.email = e; r.u.waitingEmail = true; r.u.verifiedEmail = false
        null
    }
    post("users/verifyPhoneNumber") { r ->
        r.u.phone = r.str("phone"); r.u.phoneCountryCode = r.str("countryCode"); r.u.waitingPhone = true
        r.u.phoneCode = (1000..9999).random().toString()
        // The verification code is only printed to standard output here, and no SMS is sent.
        println("stub server: SMS to +${r.u.phoneCountryCode} ${r.u.phone}: code ${r.u.phoneCode}")
        true
    }
    post("users/verifyPhoneCode") { r ->
        if (r.u.phoneCode == null || r["code"] != r.u.phoneCode) fail()
        r.u.verifiedPhone = true; r.u.waitingPhone = false; r.u.phoneCode = null
        true
    }
    get("users/forgotPassword", ANY) { r -> users.values.any { !it.deleted && it.email.equals(r["email"], true) } }
    get("isEmailAvailable", ANY) { r -> !emailTaken(r.str("email")) }
    get("isUsernameAvailable", ANY) { r -> !nickTaken(r.str("username"), r.me) }
    post("users/editMiscellaneousUserInfo") { r ->
        val u = r.u
        r.files.firstOrNull()?.let { u.pictureUrl = saveImage(it.bytes) }
        r["nickname"]?.let { if (nickTaken(it, u)) fail(); u.nickname = it }
        r["name"]?.let { u.name = it }
        ints(r["newFavouriteCategories"])?.let { u.favCategories = it }
        ints(r["quickFilters"])?.let { u.quickFilters = it }
        ints(r["notifications"])?.let { u.notificationSettings = it.distinct() }
        r.loc()?.let { u.location = if (it.latitude == u.location.latitude && it.longitude == u.location.longitude) u.location else it.copy(name = it.name ?: place(it)) }
        r.bool("isStudent")?.let { u.isStudent = it }
        r["universityId"]?.let { if (it !in universities) fail(); u.universityId = it; u.isStudent = true }
        r.int("universityYearOfStudy")?.let { u.yearOfStudy = it }
        r["universityCourse"]?.let { u.course = it }
        null
    }
    post("users/updateProfile") { r ->
        val u = r.u
        val oldEmail = r["oldEmail"]
        if (oldEmail != null) {
            val e = r.str("newEmail")
            if (!oldEmail.equals(u.email, true) || emailTaken(e)) fail(-104)
            u.email = e; u.verifiedEmail = false
        } else {
            if (r["old"] != u.password) fail(-102)
            if (r["new"].isNullOrEmpty() || r["new"] != r["confirm"]) fail()
            u.password = r.str("new")
        }
        null
    }
    post("users/reportUser") { r -> report("user", r.u.id, user(r["reportedUserId"]).id, r.int("reasonId"), -100); null }
    post("registerPushNotificationToken", ANY) { r -> r.me?.pushTokens?.add(r.str("registerToken")); true }
    get("configuration", ANY) { r ->
        val ver = r.ex.requestHeaders.getFirst("pap-ver")
        obj("app" to obj("name" to seed.s("appName"), "page" to seed["feed"], "features" to seed["features"]),
            "api" to obj("appId" to seed.s("appId"), "isDeprecated" to (ver != null && seed["apiVersions"].asJsonArray.none { it.asString == ver })))
    }

    // profiles, follows, reviews
    get("users/getUser", ANY) { r -> userJson(users[r["user1Id"]] ?: fail(), r.me, full = true) }
    get("algolia/users", ANY) { r ->
        val t = r["term"].orEmpty()
        r.page(users.values.filter { u ->
            !u.deleted && u.id != r.me?.id && (u.name.contains(t, true) || u.nickname.contains(t, true)) &&
                (r.bool("myUniversity") != true || r.me?.universityId != null && u.universityId == r.me.universityId)
        }, "offset").map { obj("id" to it.id, "name" to it.name, "username" to it.nickname, "thumbnail" to it.pictureUrl,
            "isFollowed" to ((r.me?.id to it.id) in follows), "location" to it.location) }
    }
    post("follow") { r ->
        val u = user(r["userId"])
        if (u.id == r.u.id) fail()
        if (follows.add(r.u.id to u.id)) notify(u.id, r.u.id, 1, user = r.u.id)
        true
    }
    post("unfollow") { r -> follows.remove(r.u.id to r.str("userId")); true }
    get("followers", ANY) { r -> r.page(follows.filter { it.second == r["userId"] }.reversed().mapNotNull { users[it.first] }).map { userJson(it, r.me) } }
    get("following", ANY) { r -> r.page(follows.filter { it.first == r["userId"] }.reversed().mapNotNull { users[it.second] }).map { userJson(it, r.me) } }
    get("items/getByUserId", ANY) { r ->
        val l = items.values.filter { it.userId == r["userId"] && !it.deleted && (r.bool("showSold") != false || it.available) }
        obj("items" to r.page(l.reversed().sortedByDescending { it.created }).map { itemJson(it, r.me) })
    }
    get("favourite", ANY) { r ->
        r.page(favourites.filter { it.first == r["userId"] }.reversed().mapNotNull { items[it.second] }.filter { !it.deleted }).map { itemJson(it, r.me) }
    }
    get("reviews/getByUser", ANY) { r ->
        r.page(reviews.filter { it.userId == r["userId"] }.reversed()).map { v ->
            val a = users[v.authorId]!!
            obj("id" to v.id, "userId" to a.id, "userName" to a.name, "userNickname" to a.nickname, "userPictureUrl" to a.pictureUrl,
                "text" to v.text, "date" to date(v.created), "rating" to v.rating, "offer" to offers[v.offerId]?.let { offerJson(it, r.me) },
                "isFollowed" to ((r.me?.id to a.id) in follows), "location" to a.location)
        }
    }

    // notifications
    get("notifications/getByUser") { r -> r.page(notes.filter { it.userId == r.u.id }.reversed()).map { noteJson(it, r.me) } }
    get("unseenNotificationsCount") { r -> obj("count" to notes.count { it.userId == r.u.id && !it.seen }) }
    post("notifications/seen") { r -> notes.filter { it.userId == r.u.id && it.id == r["notificationId"] }.onEach { it.seen = true }.isNotEmpty() }
    post("notifications/markAsSeen") { r -> notes.filter { it.userId == r.u.id }.forEach { it.seen = true }; null }
    post("notifications/deleteAll") { r -> notes.removeIf { it.userId == r.u.id }; true }

    // lookup lists, partners, analytics, images, IP look-up
    get("categories/tree", ANY) { tree.map(::treeJson) }
    get("universities", ANY) { universities.values.toList() }
    post("universityRequests", ANY) { r -> universityRequests += r.str("name"); null }
    get("lists/countriesOfResidence", ANY) { seed["countries"] }
    get("lists/nationalities", ANY) { seed["nationalities"] }
    post("devLogs", OPEN) { r -> events += r.json; null }
    post("a", OPEN) { r -> events += r.json; null }
    get("images/{id}", OPEN) { r -> images[r.p[0]]?.let { Bytes(it, if (r.p[0].endsWith(".png")) "image/png" else "image/jpeg") } ?: fail() }
    get("", OPEN) { r -> Plain(r.ex.remoteAddress.address.hostAddress) }
    get("ip", OPEN) { r -> Plain(r.ex.remoteAddress.address.hostAddress) }
}

fun Store.thread(me: String, other: String) = messages.filter {
    me !in it.hiddenFor && (it.senderId == me && it.receiverId == other || it.senderId == other && it.receiverId == me)
}
fun conversationId(a: String, b: String) = listOf(a, b).sorted().joinToString("_")

fun Store.messageJson(m: Message, v: User?) = obj("id" to m.id, "senderId" to m.senderId, "receiverId" to m.receiverId, "message" to m.text,
    "created" to date(m.created), "isSeen" to m.seen, "delivered" to true, "isSending" to false, "attachment" to m.type?.let {
        obj("type" to it, "images" to m.images.ifEmpty { null }, "thumbnails" to m.images.ifEmpty { null },
            "item" to items[m.itemId]?.let { i -> itemJson(i, v, false) }, "fallbackText" to if (m.images.isEmpty()) "Shared an item" else "Sent a photo")
    })

fun Routes.messages() {
    post("messages") { r ->
        val to = user(r["receiverId"])
        if (to.id == r.u.id) fail()
        val m = Message(id("m"), r.u.id, to.id, r["message"].orEmpty(), now())
        m.type = r["attachmentType"]?.lowercase()
        m.itemId = r["attachmentItemId"]?.let { item(it).id }
        m.images = r.files.map { saveImage(it.bytes) }
        if (m.text.isBlank() && m.itemId == null && m.images.isEmpty()) fail()
        messages += m
        notify(to.id, r.u.id, 12, user = r.u.id)
        obj("messageId" to m.id)
    }
    get("messages") { r ->
        val other = users[r["userId"]] ?: fail()
        val t = thread(r.u.id, other.id)
        obj("messages" to r.page(t.reversed()).map { messageJson(it, r.me) }, "conversationId" to conversationId(r.u.id, other.id).takeIf { t.isNotEmpty() },
            "user" to userJson(other, r.me))
    }
    get("conversations") { r ->
        val last = messages.filter { r.u.id !in it.hiddenFor && (it.senderId == r.u.id || it.receiverId == r.u.id) }
            .associateBy { if (it.senderId == r.u.id) it.receiverId else it.senderId }
        r.page(last.values.sortedByDescending { it.created }).map {
            val other = if (it.senderId == r.u.id) it.receiverId else it.senderId
            obj("id" to conversationId(r.u.id, other), "lastMessage" to messageJson(it, r.me), "user" to userJson(users[other]!!, r.me))
        }
    }
    get("messages/unseenCount") { r -> obj("count" to messages.count { it.receiverId == r.u.id && !it.seen && r.u.id !in it.hiddenFor }) }
    post("conversations/seen") { r -> thread(r.u.id, r.str("userId")).filter { it.receiverId == r.u.id }.forEach { it.seen = true }; null }
    post("conversations/seenAll") { r -> messages.filter { it.receiverId == r.u.id }.forEach { it.seen = true }; null }
    post("conversations/{id}/delete") { r ->
        val ids = r.p[0].split('_')
        if (r.u.id !in ids) fail()
        thread(r.u.id, ids.first { it != r.u.id }).forEach { it.hiddenFor += r.u.id }
        null
    }
    post("conversations/deleteAll") { r -> messages.filter { it.senderId == r.u.id || it.receiverId == r.u.id }.forEach { it.hiddenFor += r.u.id }; null }
    get("conversations/eligibleUsers") { r -> r.page(contacts(r.u)).map { userJson(it, r.me) } }
    get("messages/prompts") { r ->
        val other = r.str("userId")
        val theirs = thread(r.u.id, other).filter { it.senderId == other }
        val key = "${r.u.id}|$other|"
        when {
            theirs.any { RISKY.containsMatchIn(it.text) } && key + "modal" !in prompts -> obj("type" to "modal", "prompt" to "fraud")
            theirs.isNotEmpty() && key + "hover" !in prompts -> obj("type" to "hover", "prompt" to "fraud")
            else -> null
        }
    }
    post("messages/prompts/seen") { r -> prompts["${r.u.id}|${r.str("userId")}|${r.str("type")}"] = "seen"; null }
    post("messages/prompts/ignore") { r -> listOf("modal", "hover").forEach { prompts["${r.u.id}|${r.str("userId")}|$it"] = "ignored" }; null }
}
