// Stand-in for the app's backend: item, search, feed, deal and offer endpoints, with the offer state machine.
package co.teltarex.stub.server

class Query(val term: String = "", val cat: String? = null, val min: Double? = null, val max: Double? = null, val free: Boolean = false,
            val conds: List<Int> = emptyList(), val sort: Int = 1, val myUni: Boolean = false, val at: Loc? = null, val miles: Double? = null)

fun Store.findItems(q: Query, v: User?) = items.values.filter { i ->
    i.available && users[i.userId]?.deleted == false && (i.name.contains(q.term, true) || i.description.contains(q.term, true)) &&
        (q.cat == null || path(i.categoryId).any { it.id == q.cat }) && (q.min == null || i.price >= q.min) && (q.max == null || i.price <= q.max) &&
        (!q.free || i.isFree) && (q.conds.isEmpty() || i.condition in q.conds) &&
        (!q.myUni || v?.universityId != null && users[i.userId]?.universityId == v.universityId) &&
        (q.at == null || q.miles == null || miles(q.at, where(i)) <= q.miles)
}.reversed().let { l -> when (q.sort) { 3 -> l.sortedByDescending { it.price }; 4 -> l.sortedBy { it.price }; else -> l.sortedByDescending { it.created } } }

fun Store.algoliaItem(i: Item, v: User?) = obj("id" to i.id, "shortToken" to i.shortToken, "thumbnail" to i.images.firstOrNull().orEmpty(),
    "name" to i.name, "description" to i.description, "price" to i.price, "isFavourite" to ((v?.id to i.id) in favourites), "isFree" to i.isFree,
    "isFeatured" to featured(i), "isNew" to (now() - i.created < 7 * DAY), "sellerId" to i.userId, "conditionId" to i.condition,
    "created" to date(i.created), "category" to cats[i.categoryId]!!.let { obj("id" to it.id, "name" to it.name) }, "location" to where(i))

/** Reads the item fields of addItem/editItem; image{i}Url parts are files to keep or the URLs of images kept. */
fun Store.editItem(i: Item, r: Call) {
    val cat = r.str("categoryId").also { if (it !in cats) fail() }
    val name = r.str("name").ifBlank { fail() }
    val cond = r.int("conditionType")?.takeIf { it in CONDITIONS } ?: fail()
    val n = { k: String -> Regex("image(\\d+)Url").matchEntire(k)?.groupValues?.get(1)?.toInt() }
    val imgs = sortedMapOf<Int, String>()
    r.files.forEach { f -> n(f.name)?.let { imgs[it] = saveImage(f.bytes) } }
    r.args.forEach { (k, v) -> n(k)?.let { imgs.getOrPut(it) { url(v.first())!! } } }
    i.name = name; i.condition = cond
    i.images = imgs.values.toList(); i.categoryId = cat; i.description = r["description"].orEmpty(); i.location = r.loc()
    i.price = r.dbl("price") ?: 0.0; i.isFree = r.bool("isFree") ?: (i.price == 0.0)
    r.bool("purchaseMethodAcceptOffers")?.let { i.acceptOffers = it }
    r.bool("purchaseMethodBuyNow")?.let { i.buyNow = it }
    r.bool("paymentMethodOnline")?.let { i.online = it }
    r.bool("paymentMethodCash")?.let { i.cash = it }
    r.bool("deliveryMethodPostage")?.let { i.postage = it }
    r.bool("deliveryMethodMeetInPerson")?.let { i.meetInPerson = it }
    if (r["deliveryMethodPostageCost"] != null) i.postageCost = r.dbl("deliveryMethodPostageCost")
}

fun Store.mine(r: Call, id: String?) = item(id).also { if (it.userId != r.u.id) fail() }

fun Routes.items() {
    post("items/delete") { r -> mine(r, r["itemId"]).deleted = true; null }
    post("items/markSold") { r -> mine(r, r["itemId"]).markedSold = true; null }
    post("items/reportItem") { r -> report("item", r.u.id, item(r["reportedItemId"]).id, r.int("reasonId"), -106); null }
    get("items/similar", ANY) { r ->
        val i = item(r["itemId"])
        val root = path(i.categoryId).first().id
        r.page(findItems(Query(cat = root), r.me).filter { it.id != i.id }).map { itemJson(it, r.me) }
    }
    post("items") { r ->
        val i = Item(id("i"), r.u.id, short(), now())
        editItem(i, r)
        items[i.id] = i
        follows.filter { it.second == r.u.id }.forEach { notify(it.first, r.u.id, 2, item = i.id) }
        obj("id" to i.id, "shortToken" to i.shortToken)
    }
    get("items/{id}", ANY) { r -> item(r.p[0]).also { if (r.me?.id != it.userId) it.displays++ }.let { itemJson(it, r.me) } }
    post("items/{id}") { r -> editItem(mine(r, r.p[0]), r); null }
    post("favourite") { r ->
        val i = item(r["itemId"])
        if (favourites.add(r.u.id to i.id)) notify(i.userId, r.u.id, 0, item = i.id, user = r.u.id)
        true
    }
    post("unfavourite") { r -> favourites.remove(r.u.id to r.str("itemId")); null }
    get("algolia/items", ANY) { r ->
        val l = if (r.bool("showFeaturedOnly") == true) findItems(Query(), r.me).filter { featured(it) }
        else findItems(Query(r["term"].orEmpty(), r["categoryId"], r.dbl("priceMin"), r.dbl("priceMax"), r.bool("includeFreeItems") == true,
            r.list("conditionIds[]").mapNotNull { it.toIntOrNull() }, r.int("sortId") ?: 1, r.bool("myUniversity") == true, r.loc(), r.dbl("distance")), r.me)
        r.page(l, "offset").map { algoliaItem(it, r.me) }
    }
    get("algolia/all", ANY) { r ->
        val t = r["term"].orEmpty()
        val n = r.int("limit") ?: 5
        val uni = r.bool("myUniversity") == true
        obj("items" to findItems(Query(t, myUni = uni), r.me).take(n).map { algoliaItem(it, r.me) },
            "groups" to findGroups(t, uni, r.me).take(n).map { algoliaGroup(it, r.me) },
            "users" to users.values.filter { !it.deleted && it.id != r.me?.id && (it.name.contains(t, true) || it.nickname.contains(t, true)) &&
                (!uni || r.me?.universityId != null && it.universityId == r.me.universityId) }.take(n).map {
                obj("id" to it.id, "name" to it.name, "username" to it.nickname, "thumbnail" to it.pictureUrl,
                    "isFollowed" to ((r.me?.id to it.id) in follows), "location" to it.location) })
    }
    get("feed/items", ANY) { r ->
        fun d(k: String) = r.js(k)?.takeIf { !it.isJsonNull }
        val loc = d("location")?.takeIf { it.isJsonObject }?.asJsonObject?.let { Loc(it["latitude"].asFloat, it["longitude"].asFloat) }
        val l = findItems(Query(d("keyword")?.asString.orEmpty(), d("newCategoryId")?.asString ?: d("category")?.asJsonObject?.s("id"),
            d("priceMin")?.asDouble, d("priceMax")?.asDouble, d("viewOnlyFreeItems")?.asBoolean == true,
            d("conditionTypes")?.asJsonArray?.map { c -> CONDITIONS.keys.first { CONDITIONS[it]!!.replace(' ', '_').equals(c.asString, true) } }.orEmpty(),
            when (d("sortByItem")?.asString) { "PRICE_HIGH" -> 3; "PRICE_LOW" -> 4; else -> 1 }, d("myUniOnly")?.asBoolean == true,
            loc, d("distance")?.asDouble), r.me)
        obj("total" to l.size, "items" to r.page(l).map { itemJson(it, r.me) })
    }
    get("feed/deals", ANY) { r ->
        r.page(deals.filter { d -> d["deletedAt"].let { it == null || it.isJsonNull } && d.s("endDate")?.let { parse(it) > now() } != false }).map(::dealJson)
    }
    get("deals/{id}", ANY) { r ->
        val d = deals.firstOrNull { it.s("id") == r.p[0] } ?: fail()
        d.addProperty("clickedCount", d["clickedCount"].asInt + 1)
        dealJson(d)
    }
}

fun Store.offer(r: Call, seller: Boolean? = null, vararg states: String) = offers[r.p.getOrNull(0) ?: r["offerId"]]?.takeIf {
    !it.deleted && (states.isEmpty() || it.state in states) &&
        when (seller) { true -> it.sellerId == r.u.id; false -> it.buyerId == r.u.id; null -> r.u.id == it.buyerId || r.u.id == it.sellerId }
} ?: fail()

fun Store.finish(o: Offer) {
    o.state = "Completed"
    (o.itemIds + o.itemId).mapNotNull { items[it] }.forEach { if (it.traded == null && !it.sold) it.traded = now() }
    txns.filter { it.offerId == o.id && it.type == "PendingPayment" }.forEach { it.type = "Payment" }
}

fun Routes.offers() {
    get("(buying|selling)/item(Active|Accepted|Rejected|Completed|Sold)Offers") { r ->
        val sell = r.p[0] == "selling"
        val ph = r.p[1].replace("Sold", "Completed")
        val l = offers.values.filter { it.itemId == r["itemId"] && !it.deleted && phase(it.state) == ph && (if (sell) it.sellerId else it.buyerId) == r.u.id }
            .reversed().sortedByDescending { it.id == r["offerId"] }
        obj("totalOffersCount" to l.size, "offers" to r.page(l).map { offerJson(it, r.me) })
    }
    for ((side, seller) in listOf("selling" to true, "buying" to false)) {
        val done = if (seller) "sold" else "completed"
        for ((path, ph) in listOf("active" to "Active", "accepted" to "Accepted", "rejected" to "Rejected", done to "Completed")) get("$side/$path") { r ->
            val l = offers.values.filter { !it.deleted && phase(it.state) == ph && (if (seller) it.sellerId else it.buyerId) == r.u.id }
            r.page(l.reversed()).map { offerJson(it, r.me) }
        }
    }
    get("selling/counts") { r ->
        val l = offers.values.filter { !it.deleted && it.sellerId == r.u.id }.groupingBy { phase(it.state) }.eachCount()
        obj("totalUserItems" to items.values.count { it.userId == r.u.id && it.available }, "totalActiveOffers" to (l["Active"] ?: 0),
            "totalAcceptedOffers" to (l["Accepted"] ?: 0), "totalDeclinedOffers" to (l["Rejected"] ?: 0), "totalSoldOffers" to (l["Completed"] ?: 0))
    }
    get("buying/counts") { r ->
        val l = offers.values.filter { !it.deleted && it.buyerId == r.u.id }.groupingBy { phase(it.state) }.eachCount()
        obj("totalActiveOffers" to (l["Active"] ?: 0), "totalDeclinedOffers" to (l["Rejected"] ?: 0), "totalWonOffers" to (l["Accepted"] ?: 0),
            "totalCompletedOffers" to (l["Completed"] ?: 0))
    }
    get("selling/items") { r -> r.page(items.values.filter { it.userId == r.u.id && it.available }.reversed()).map { itemJson(it, r.me) } }
    get("my-unoffered-items") { r ->
        r.page(items.values.filter { i ->
            i.userId == r.u.id && i.available && i.id != r["itemId"] &&
                offers.values.none { !it.deleted && i.id in it.itemIds && phase(it.state) in setOf("Active", "Accepted") }
        }.reversed()).map { itemJson(it, r.me) }
    }
    post("offers/make") { r ->
        val i = item(r["to"])
        if (i.userId == r.u.id || !i.available || !i.acceptOffers) fail()
        if (offers.values.any { it.itemId == i.id && it.buyerId == r.u.id && !it.deleted && it.state == "New" }) fail(-105)
        val from = r["from"].orEmpty().split(',').filter { it.isNotBlank() }.onEach { mine(r, it).also { m -> if (!m.available) fail() } }
        val o = Offer(id("o"), r.u.id, i.userId, i.id, from, r.dbl("cash") ?: 0.0, now()).also { offers[it.id] = it }
        o.total += from.sumOf { items[it]!!.price }
        notify(i.userId, r.u.id, 4, item = i.id, offer = o.id)
        o.id
    }
    post("offers/withdraw") { r -> offer(r, false, "New").deleted = true; true }
    post("offers/retract") { r -> offer(r, false, "New", "Declined").deleted = true; true }
    post("selling/decline") { r ->
        val o = offer(r, true, "New").apply { state = "Declined" }
        notify(o.buyerId, o.sellerId, 5, item = o.itemId, offer = o.id)
        offerJson(o, r.me)
    }
    post("selling/accept") { r ->
        val o = offer(r, true, "New")
        val i = item(o.itemId)
        val pay = i.online && o.cash > 0
        o.state = if (pay) "Accepted" else "AcceptedDeliveryCollection"
        if (!pay) i.traded = now()
        offers.values.filter { it !== o && it.itemId == i.id && it.state == "New" && !it.deleted }.forEach {
            it.state = "Declined"; notify(it.buyerId, it.sellerId, 5, item = i.id, offer = it.id)
        }
        notify(o.buyerId, o.sellerId, if (pay) 36 else 6, item = i.id, offer = o.id)
        offerJson(o, r.me)
    }
    post("offers/{id}/collect") { r ->
        val o = offer(r, false, "AcceptedDeliveryCollection").apply { state = "AcceptedDeliveryCollectionCollected"; deliveredAt = now() }
        notify(o.sellerId, o.buyerId, 33, item = o.itemId, offer = o.id)
        offerJson(o, r.me)
    }
    post("offers/{id}/dispatch") { r ->
        val o = offer(r, true, "AcceptedDeliveryPost").apply { state = "AcceptedDeliveryPostDispatched"; dispatchedAt = now() }
        notify(o.buyerId, o.sellerId, 32, item = o.itemId, offer = o.id)
        offerJson(o, r.me)
    }
    post("offers/{id}/complete") { r ->
        val o = offer(r, null, "AcceptedDeliveryPostDispatched", "AcceptedDeliveryPostDelivered", "AcceptedDeliveryCollectionCollected")
        if (o.state == "AcceptedDeliveryPostDispatched") {
            if (o.buyerId != r.u.id) fail()
            o.state = "AcceptedDeliveryPostDelivered"; o.deliveredAt = now()
            notify(o.sellerId, o.buyerId, 33, item = o.itemId, offer = o.id)
        } else finish(o)
        offerJson(o, r.me)
    }
    post("offers/{id}/dispute") { r ->
        val o = offer(r)
        if (o.paidAt == null || o.disputedAt != null || o.state == "Completed") fail()
        o.disputedAt = now(); o.disputedBy = r.u.id; o.disputeText = r["text"]
        notify(if (r.u.id == o.buyerId) o.sellerId else o.buyerId, r.u.id, 31, item = o.itemId, offer = o.id)
        null
    }
    post("users/review") { r ->
        val o = offers[r["offerId"]] ?: fail()
        val other = if (r.u.id == o.buyerId) o.sellerId else if (r.u.id == o.sellerId) o.buyerId else fail()
        if (other != r["otherUserId"] || phase(o.state) !in setOf("Accepted", "Completed") || !o.reviewedBy.add(r.u.id)) fail()
        reviews += Review(id("r"), o.id, r.u.id, other, (r.int("rating") ?: fail()).coerceIn(1, 5), r["review"].orEmpty(), now())
        notify(other, r.u.id, 3, user = r.u.id, offer = o.id)
        null
    }
}
