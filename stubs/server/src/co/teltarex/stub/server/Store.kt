// Stand-in for the app's backend: the in-memory store, its records, the seed and the JSON the app reads.
package co.teltarex.stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

const val DAY = 86_400_000L

data class Loc(val latitude: Float, val longitude: Float, val name: String? = null)
class Cat(val id: String, val name: String, val imageUrl: String?, val parentId: String?, val children: List<Cat>)
class Token(val userId: String, val expires: Long)

class User(val id: String, var email: String, var password: String, var name: String, var nickname: String, val created: Long) {
    var fbId: String? = null; var pictureUrl = ""; var location = Loc(51.509865f, -0.118092f, "London, UK")
    var universityId: String? = null; var isStudent = false; var yearOfStudy: Int? = null; var course: String? = null
    var favCategories = listOf<Int>(); var quickFilters = listOf<Int>(); var notificationSettings = listOf<Int>()
    var verifiedFacebook = false; var verifiedEmail = false; var verifiedPhone = false; var waitingEmail = false; var waitingPhone = false
    var phone: String? = null; var phoneCountryCode: String? = null; var phoneCode: String? = null
    var emailPromotions = false; var referralCode = ""; var referredBy: String? = null; var deleted = false
    val pushTokens = mutableSetOf<String>()
}

class Item(val id: String, val userId: String, val shortToken: String, val created: Long) {
    var name = ""; var description = ""; var categoryId = ""; var location: Loc? = null; var condition = 0; var price = 0.0; var isFree = false
    var images = listOf<String>(); var acceptOffers = true; var buyNow = false; var online = false; var cash = true
    var postage = false; var postageCost: Double? = null; var meetInPerson = true
    var sold = false; var markedSold = false; var traded: Long? = null; var deleted = false; var displays = 0
    val available get() = !deleted && !sold && !markedSold && traded == null
}

class Group(val id: String, val ownerId: String, val shortToken: String, val created: Long) {
    var name = ""; var description: String? = null; var public = true; var categoryId = ""; var location: Loc? = null; var images = listOf<String>()
    val members = linkedSetOf<String>(); val admins = linkedSetOf<String>(); val invites = linkedSetOf<String>(); val blocked = linkedSetOf<String>()
    val joinRequests = linkedMapOf<String, Long>(); val items = linkedSetOf<String>(); val postNotifications = mutableMapOf<String, Int>()
}

class GroupRequest(val id: String, val groupId: String, val creatorId: String, var text: String, val created: Long) { var resolved = false }
class Report(val kind: String, val by: String, val target: String, val reason: Int, val groupId: String?, val created: Long)

class Offer(val id: String, val buyerId: String, val sellerId: String, val itemId: String, val itemIds: List<String>, val cash: Double, val created: Long) {
    var state = "New"; var deleted = false; var total = cash; var postage = false; var deliveryAddressId: String? = null; var lastPaymentFailed = false
    var paidAt: Long? = null; var dispatchedAt: Long? = null; var deliveredAt: Long? = null; var refundedAt: Long? = null
    var disputedAt: Long? = null; var disputedBy: String? = null; var disputeText: String? = null
    val reviewedBy = mutableSetOf<String>()
}

class Message(val id: String, val senderId: String, val receiverId: String, val text: String, val created: Long) {
    var seen = false; var type: String? = null; var itemId: String? = null; var images = listOf<String>(); val hiddenFor = mutableSetOf<String>()
}

class Note(val id: String, val userId: String, val senderId: String, val type: Int, val created: Long, val groupId: String? = null,
           val itemId: String? = null, val aboutUserId: String? = null, val offerId: String? = null, val cardId: String? = null) { var seen = false }
class Review(val id: String, val offerId: String, val authorId: String, val userId: String, val rating: Int, val text: String, val created: Long)
class Addr(val id: String, val userId: String, val fullName: String, val addressLine1: String, val addressLine2: String?, val city: String,
           val county: String, val postCode: String, val countryCode: String, var isDefault: Boolean = false,
           val sortCode: String? = null, val accountNumber: String? = null)
class Card(val id: String, val userId: String, val last4: String, val expiry: String, val provider: String, val name: String,
           val address: Addr, var isDefault: Boolean, val stored: Boolean) { var active = true }
class CardReg(val id: String, val userId: String, val accessKey: String, val preData: String, val name: String, val address: Addr,
              val isDefault: Boolean, val storeCard: Boolean) { var data: String? = null; var number = ""; var expiry = "" }
class Account(val id: String, val userId: String) {
    var firstName = ""; var lastName = ""; var birthDate = ""; var nationality = ""; var countryOfResidence = ""
    var kyc: String? = null; var refusedReason: String? = null; val proofs = mutableListOf<String>()
}
class Txn(val id: String, val userId: String, var type: String, val value: Double, val description: String, val created: Long,
          val data: Map<String, Any?>? = null, val offerId: String? = null)
class Credit(val id: String, val userId: String, val code: String, var value: Double, val expiry: Long)
class Code(val code: String, val value: Double, val expiry: Long, val active: Boolean, val maxUsage: Int) { val usedBy = mutableSetOf<String>() }

fun obj(vararg p: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*p)
fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
val CONDITIONS = mapOf(0 to "New", 1 to "Refurbished", 3 to "Used", 4 to "For parts")

class Store(val seed: JsonObject) {
    var baseUrl = ""
    var clock: () -> Long = { System.currentTimeMillis() }
    var tokenTtl = DAY
    private var seq = 0
    val users = linkedMapOf<String, User>(); val tokens = linkedMapOf<String, Token>(); val items = linkedMapOf<String, Item>()
    val images = linkedMapOf<String, ByteArray>(); val groups = linkedMapOf<String, Group>(); val groupRequests = linkedMapOf<String, GroupRequest>()
    val reports = mutableListOf<Report>(); val offers = linkedMapOf<String, Offer>(); val messages = mutableListOf<Message>()
    val prompts = linkedMapOf<String, String>(); val notes = mutableListOf<Note>(); val reviews = mutableListOf<Review>()
    val follows = linkedSetOf<Pair<String, String>>(); val favourites = linkedSetOf<Pair<String, String>>()
    val addresses = linkedMapOf<String, Addr>(); val banks = linkedMapOf<String, Addr>(); val cards = linkedMapOf<String, Card>()
    val cardRegs = linkedMapOf<String, CardReg>(); val accounts = linkedMapOf<String, Account>(); val txns = mutableListOf<Txn>()
    val credits = linkedMapOf<String, Credit>(); val universityRequests = mutableListOf<String>(); val events = mutableListOf<JsonObject?>()
    val cats = linkedMapOf<String, Cat>()
    val tree = seed["categories"].asJsonArray.map { cat(it.asJsonObject, null) }
    val universities = seed["universities"].asJsonArray.associateBy { it.asJsonObject.s("id")!! }
    val codes = seed["creditCodes"].asJsonArray.map { it.asJsonObject }.associate {
        it.s("code")!!.uppercase() to Code(it.s("code")!!, it["value"].asDouble, parse(it.s("expiryDate")!!), it["active"].asBoolean, it["maxUsage"].asInt)
    }
    val deals: List<JsonObject> = seed["deals"].asJsonArray.map { it.asJsonObject }
    /** The Places stand-in's cities (name, country, latitude, longitude), for naming a place sent by its coordinates. */
    val places = Store::class.java.getResourceAsStream("/com/google/android/libraries/places/api/net/places.tsv")!!.reader().readLines()
        .filter { it.isNotBlank() }.map { it.split('\t').let { (n, c, a, o) -> Loc(a.toFloat(), o.toFloat(), "$n, $c") } }

    init {
        seed["placeholders"].asJsonObject.entrySet().forEach { (k, v) -> images[k] = png(v.asString.toInt(16)) }
    }

    private fun cat(o: JsonObject, parent: String?): Cat = o.s("id")!!.let { id ->
        Cat(id, o.s("name")!!, o.s("imageUrl"), parent, o["categories"]?.asJsonArray?.map { cat(it.asJsonObject, id) }.orEmpty()).also { cats[id] = it }
    }

    fun id(prefix: String) = "$prefix${++seq}"
    fun now() = clock()
    fun token() = UUID.randomUUID().toString().replace("-", "")
    fun short() = token().take(8)
    fun date(t: Long): String = fmt(TimeZone.getTimeZone("UTC")).format(Date(t))
    fun parse(s: String, tz: TimeZone = TimeZone.getTimeZone("UTC")): Long = fmt(tz).parse(s).time
    private fun fmt(tz: TimeZone) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = tz }
    fun url(path: String?) = path?.let { if (it.contains("://")) it else baseUrl + it }
    fun saveImage(b: ByteArray) = id("img").let { images["$it.jpg"] = b; url("images/$it.jpg")!! }
    private fun png(rgb: Int) = ByteArrayOutputStream().also { out ->
        ImageIO.write(BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { color = Color(rgb); fillRect(0, 0, 96, 96) } }, "png", out)
    }.toByteArray()

    fun userFor(token: String) = tokens[token]?.takeIf { it.expires > now() }?.let { users[it.userId] }?.takeIf { !it.deleted }
    fun user(id: String?) = users[id]?.also { if (it.deleted) fail(-117) } ?: fail()
    fun item(id: String?) = items[id]?.also { if (it.deleted) fail(-116) } ?: fail()
    fun group(id: String?) = groups[id] ?: fail()
    fun path(catId: String): List<Cat> = cats[catId]?.let { c -> (c.parentId?.let { path(it) } ?: emptyList()) + c } ?: emptyList()
    fun favs(i: Item) = favourites.count { it.second == i.id }
    fun featured(i: Item) = favs(i) > 0
    fun where(i: Item) = i.location ?: users[i.userId]!!.location
    fun miles(a: Loc, b: Loc): Double {
        fun r(d: Float) = Math.toRadians(d.toDouble())
        val h = sin((r(b.latitude) - r(a.latitude)) / 2).let { it * it } +
            cos(r(a.latitude)) * cos(r(b.latitude)) * sin((r(b.longitude) - r(a.longitude)) / 2).let { it * it }
        return 2 * 3958.8 * asin(sqrt(h))
    }
    fun place(l: Loc) = places.minByOrNull { miles(it, l) }?.name
    fun phase(state: String) = when (state) { "New" -> "Active"; "Declined" -> "Rejected"; "Completed" -> "Completed"; else -> "Accepted" }

    fun notify(to: String, from: String, type: Int, group: String? = null, item: String? = null, user: String? = null, offer: String? = null, card: String? = null) {
        if (to != from) notes += Note(id("n"), to, from, type, now(), group, item, user, offer, card)
    }

    fun report(kind: String, by: String, target: String, reason: Int?, dup: Int, group: String? = null) {
        if (reports.any { it.kind == kind && it.by == by && it.target == target && it.groupId == group }) fail(dup)
        reports += Report(kind, by, target, reason ?: 0, group, now())
    }

    fun login(u: User, isNew: Boolean = false): Map<String, Any?> {
        val t = token().also { tokens[it] = Token(u.id, now() + tokenTtl) }
        return obj("userId" to u.id, "name" to u.name, "nickname" to u.nickname, "pictureUrl" to u.pictureUrl, "location" to u.location,
            "isNewAccount" to isNew, "university" to universities[u.universityId], "customUniversity" to false, "api_token" to t,
            "paymentsAccount" to accounts[u.id]?.let(::accountJson))
    }

    fun userJson(u: User, v: User?, full: Boolean = false, g: Group? = null): Map<String, Any?> {
        val own = items.values.filter { it.userId == u.id && !it.deleted }
        val revs = reviews.filter { it.userId == u.id }
        val me = v?.id == u.id
        val askers = messages.filter { it.receiverId == u.id }.map { it.senderId }.toSet()
        val replied = askers.count { a -> messages.any { it.senderId == u.id && it.receiverId == a } }
        return obj("userId" to u.id, "name" to u.name, "nickname" to u.nickname, "pictureUrl" to u.pictureUrl, "location" to u.location,
            "isNewAccount" to false, "university" to universities[u.universityId], "customUniversity" to false, "email" to if (me) u.email else "",
            "isFollowed" to (v != null && (v.id to u.id) in follows), "responseRate" to (if (askers.isEmpty()) 100 else replied * 100 / askers.size),
            "itemsCount" to own.count { it.available }, "favouritesCount" to favourites.count { it.first == u.id }, "reviewsCount" to revs.size,
            "groupsCount" to groups.values.count { u.id in it.members }, "followersCount" to follows.count { it.second == u.id },
            "followingCount" to follows.count { it.first == u.id }, "verifiedbyfacebook" to u.verifiedFacebook, "verifiedbyemail" to u.verifiedEmail,
            "verifiedbyphone" to u.verifiedPhone, "waitingForVerifyEmail" to u.waitingEmail, "waitingForVerifyPhone" to u.waitingPhone,
            "favouriteNewCategories" to u.favCategories, "favouriteQuickFilters" to u.quickFilters, "notificationSettings" to u.notificationSettings,
            "isBlocked" to (g != null && u.id in g.blocked), "isAdmin" to (g != null && u.id in g.admins), "locationName" to u.location.name,
            "starRating" to (if (revs.isEmpty()) 0 else revs.map { it.rating }.average().roundToInt()),
            "phoneCountryCode" to u.phoneCountryCode.takeIf { me }, "phone" to u.phone.takeIf { me }, "deleted" to u.deleted,
            "created" to date(u.created), "myReferralCodeUrl" to url("register?referralCode=${u.referralCode}"),
            "lastThreeItems" to if (full) own.filter { it.available }.sortedByDescending { it.created }.take(3).map { itemJson(it, v, false) } else emptyList(),
            "totalItemsCount" to own.size, "universityYearOfStudy" to u.yearOfStudy, "universityCourse" to u.course, "isStudent" to u.isStudent)
    }

    fun catJson(c: Cat?) = c?.let { obj("id" to it.id, "name" to it.name, "imageUrl" to url(it.imageUrl), "parentId" to it.parentId) }
    fun treeJson(c: Cat): Map<String, Any?> = catJson(c)!!.apply { put("categories", c.children.map(::treeJson)) }

    fun itemJson(i: Item, v: User?, deep: Boolean = true): Map<String, Any?> {
        val offs = offers.values.filter { it.itemId == i.id && !it.deleted }
        val m = obj("id" to i.id, "images" to i.images, "thumbnails" to i.images, "isNew" to (now() - i.created < 7 * DAY), "isHot" to (favs(i) >= 3),
            "isFree" to i.isFree, "isFavourite" to (v != null && (v.id to i.id) in favourites), "isSold" to i.sold, "isMarkedAsSold" to i.markedSold,
            "isTraded" to (i.traded != null), "user" to userJson(users[i.userId]!!, v), "name" to i.name, "description" to i.description,
            "distance" to (v?.let { miles(it.location, where(i)) } ?: 0.0), "location" to where(i), "price" to i.price, "conditionType" to i.condition,
            "minimumCashOffer" to 0, "shortToken" to i.shortToken, "newCategory" to catJson(cats[i.categoryId]),
            "conditionTypeName" to CONDITIONS[i.condition].orEmpty(), "created" to date(i.created), "traded" to i.traded?.let(::date), "userId" to i.userId,
            "activeOffersCount" to offs.count { it.state == "New" }, "offersReceived" to offs.size, "favouritesCount" to favs(i),
            "includedInOffer" to offers.values.any { !it.deleted && i.id in it.itemIds && phase(it.state).let { p -> p == "Active" || p == "Accepted" } },
            "canMakeOffer" to (v != null && v.id != i.userId && i.available && i.acceptOffers && offs.none { it.buyerId == v.id && it.state == "New" }),
            "categoryTree" to path(i.categoryId).map(::catJson), "deleted" to i.deleted, "displaysCount" to i.displays,
            "purchaseMethodAcceptOffers" to i.acceptOffers, "purchaseMethodBuyNow" to i.buyNow, "paymentMethodOnline" to i.online,
            "paymentMethodCash" to i.cash, "deliveryMethodPostage" to i.postage, "deliveryMethodPostageCost" to i.postageCost,
            "deliveryMethodMeetInPerson" to i.meetInPerson)
        if (deep && v != null) {
            val (type, list) = if (i.userId == v.id) "SELLING" to offs else "BUYING" to offs.filter { it.buyerId == v.id }
            m["offer"] = list.lastOrNull()?.takeIf { type == "BUYING" }?.let { offerJson(it, v, false) }
            m["groups"] = groups.values.filter { i.id in it.items }.map { groupJson(it, v) }
            if (list.isNotEmpty()) m["offerWidget"] = obj("type" to type, "state" to when {
                list.any { phase(it.state) == "Accepted" || it.state == "Completed" } -> "ACCEPTED"
                list.any { it.state == "New" } -> "PENDING"
                else -> "DECLINED"
            }, "totalOffersCount" to list.size, "offers" to list.map { offerJson(it, v, false) })
        }
        return m
    }

    fun offerJson(o: Offer, v: User?, withItem: Boolean = true) = obj("id" to o.id, "created" to date(o.created), "cash" to o.cash, "total" to o.total,
        "isReviewed" to (v != null && v.id in o.reviewedBy), "seller" to userJson(users[o.sellerId]!!, v), "buyer" to userJson(users[o.buyerId]!!, v),
        "item" to items[o.itemId]?.takeIf { withItem }?.let { itemJson(it, v, false) }, "items" to o.itemIds.mapNotNull { items[it] }.map { itemJson(it, v, false) },
        "offerCount" to offers.values.count { it.itemId == o.itemId && !it.deleted && phase(it.state) == phase(o.state) &&
            (if (v?.id == o.sellerId) it.sellerId else it.buyerId) == v?.id }, "paidAt" to o.paidAt?.let(::date),
        "lastPaymentFailed" to o.lastPaymentFailed, "dispatchedAt" to o.dispatchedAt?.let(::date), "deliveredAt" to o.deliveredAt?.let(::date),
        "refundedAt" to o.refundedAt?.let(::date), "disputedAt" to o.disputedAt?.let(::date), "disputedBy" to o.disputedBy,
        "isDisputable" to (o.paidAt != null && o.disputedAt == null && o.state != "Completed"),
        "deliveryAddress" to addresses[o.deliveryAddressId]?.let(::addrJson), "offerState" to o.state)

    fun groupJson(g: Group, v: User?) = obj("id" to g.id, "name" to g.name, "images" to g.images, "thumbnails" to g.images,
        "description" to g.description, "public" to g.public, "itemsCount" to g.items.count { items[it]?.deleted == false },
        "memberCount" to g.members.size, "requestsCount" to groupRequests.values.count { it.groupId == g.id && !it.resolved },
        "notificationCount" to notes.count { it.userId == v?.id && !it.seen && it.groupId == g.id }, "isAdmin" to (v?.id in g.admins),
        "requestedJoin" to (v?.id in g.joinRequests.keys), "joined" to (v?.id in g.members), "isInvited" to (v?.id in g.invites),
        "postNotifications" to (g.postNotifications[v?.id] ?: 0), "location" to g.location, "shortToken" to g.shortToken,
        "newCategory" to catJson(cats[g.categoryId]), "isBlocked" to (v?.id in g.blocked))

    fun noteJson(n: Note, v: User?) = obj("id" to n.id, "senderId" to n.senderId, "senderName" to users[n.senderId]?.name.orEmpty(),
        "senderImageUrl" to users[n.senderId]?.pictureUrl.orEmpty(), "isSeen" to n.seen, "groupEntity" to groups[n.groupId]?.let { groupJson(it, v) },
        "itemEntity" to items[n.itemId]?.let { itemJson(it, v, false) }, "userEntity" to users[n.aboutUserId]?.let { userJson(it, v) },
        "offerEntity" to offers[n.offerId]?.let { offerJson(it, v) }, "cardEntity" to cards[n.cardId]?.let { obj("id" to it.id, "alias" to "**** ${it.last4}") },
        "created" to date(n.created), "notificationType" to n.type)

    fun addrJson(a: Addr) = obj("id" to a.id, "fullName" to a.fullName, "addressLine1" to a.addressLine1, "addressLine2" to a.addressLine2,
        "city" to a.city, "county" to a.county, "postCode" to a.postCode, "countryName" to countryName(a.countryCode), "countryCode" to a.countryCode,
        "isDefault" to a.isDefault, "sortCode" to a.sortCode, "accountNumber" to a.accountNumber)
    fun countryName(code: String) = seed["countries"].asJsonArray.map { it.asJsonObject }.firstOrNull { it.s("shortcode") == code }?.s("name")

    fun accountJson(a: Account) = obj("id" to a.id, "firstName" to a.firstName, "lastName" to a.lastName, "birthDate" to a.birthDate,
        "nationality" to a.nationality, "countryOfResidence" to a.countryOfResidence,
        "kycStatusIdentityProofRefusedReasonMessage" to a.refusedReason, "kycStatusIdentityProof" to a.kyc)

    fun dealJson(d: JsonObject) = d.deepCopy().apply {
        addProperty("imageUrl", url(s("imageUrl")))
        getAsJsonObject("advertiser").run { s("logoUrl")?.let { addProperty("logoUrl", url(it)) } }
    }

    companion object {
        /** A store filled from resources/server/seed.json on the class path. */
        @JvmStatic
        fun seeded() = Store(JsonParser.parseReader(Store::class.java.getResourceAsStream("/server/seed.json")!!.reader()).asJsonObject)
    }
}

fun JsonArray.objects() = map { it.asJsonObject }
