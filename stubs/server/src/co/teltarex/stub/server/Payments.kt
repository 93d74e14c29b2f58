// Stand-in for the app's backend: addresses, cards (with the card tokenizer), payments account, buy now and pay, wallet and credit.
package co.teltarex.stub.server

import java.util.Calendar
import java.util.TimeZone

val MONEY = setOf("StartingBalance", "Payment", "Withdrawal")

fun round2(d: Double) = Math.round(d * 100) / 100.0
fun luhn(n: String) = n.length in 12..19 &&
    n.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0
fun provider(n: String) = when {
    n.startsWith("4") -> "VISA"
    n.take(2).toInt() in 51..55 || n.take(4).toInt() in 2221..2720 -> "MASTERCARD"
    else -> "MAESTRO"
}

fun Store.addr(r: Call, uid: String, id: String = id("a"), default: Boolean = false) = Addr(id, uid, r.str("fullName"), r.str("addressLine1"),
    r["addressLine2"], r.str("city"), r["county"].orEmpty(), r.str("postCode"), r.str("countryCode"), default, r["sortCode"], r["accountNumber"])
fun Store.makeDefault(a: Addr) = addresses.values.filter { it.userId == a.userId }.forEach { it.isDefault = it === a }
fun Store.myAddr(r: Call) = addresses[r.p[0]]?.takeIf { it.userId == r.u.id } ?: fail()
fun Store.myCard(r: Call) = cards[r.p[0]]?.takeIf { it.userId == r.u.id && it.active } ?: fail()
fun Store.myCredits(uid: String) = credits.values.filter { it.userId == uid && it.value > 0 && it.expiry > now() }
fun Store.balance(uid: String) = round2(txns.filter { it.userId == uid && it.type in MONEY }.sumOf { it.value })
fun Store.own(r: Call) = r.p[0].also { if (it != r.u.id) fail() }
/** A card expiring "MM/YY" is valid through the last day of that month. */
fun Store.cardExpired(exp: String) = exp.filter(Char::isDigit).let { d ->
    now() >= Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(2000 + d.takeLast(2).toInt(), d.take(2).toInt(), 1) }.timeInMillis
}

fun Store.cardJson(c: Card) = obj("id" to c.id, "last4Digits" to c.last4, "expirationDate" to c.expiry, "provider" to c.provider,
    "type" to "CB_VISA_MASTERCARD", "address" to addrJson(c.address), "isDefault" to c.isDefault, "name" to c.name)
fun Store.txnJson(t: Txn) = obj("id" to t.id, "createdAt" to date(t.created), "type" to t.type, "value" to t.value, "description" to t.description, "data" to t.data)

fun Store.fill(a: Account, r: Call) = a.apply {
    firstName = r.str("firstName").ifBlank { fail() }; lastName = r.str("lastName").ifBlank { fail() }; birthDate = r.str("birthDate")
    nationality = r.str("nationality"); countryOfResidence = r.str("countryOfResidence")
}

/** Pays an accepted offer: by card and/or credit codes online, or in cash on collection; postage when a delivery address is sent. */
fun Store.pay(o: Offer, r: Call) {
    val i = items[o.itemId]!!
    val a = r["deliveryAddressId"]?.let { id -> addresses[id]?.takeIf { it.userId == r.u.id } ?: fail() }
    if (if (a != null) !i.postage else !i.meetInPerson) fail()
    val amount = round2(o.cash + if (a != null) i.postageCost ?: 0.0 else 0.0)
    val cash = r.bool("paymentMethodCash") == true
    if (cash) {
        if (!i.cash) fail()
    } else {
        if (!i.online) fail()
        val cs = r.list("creditCodes[]").map { id -> credits[id]?.takeIf { it.userId == r.u.id && it.value > 0 && it.expiry > now() } ?: fail(-130) }
        val card = r["paymentCardId"]?.let { cards[it]?.takeIf { c -> c.userId == r.u.id } ?: fail(-202) }
        if (card != null && !card.active) fail(-205)
        if (card != null && cardExpired(card.expiry)) fail(-204)
        if (card == null && cs.sumOf { it.value } < amount) fail(-201)
        var due = amount
        cs.forEach { val use = minOf(it.value, due); it.value = round2(it.value - use); due -= use }
        val fee = round2(amount * seed["features"].asJsonObject["payments"].asJsonObject["paperclipFee"].asDouble)
        txns += Txn(id("t"), o.sellerId, "PendingPayment", round2(amount - fee), "Payment for ${i.name}", now(), obj("itemId" to i.id,
            "buyerUsername" to r.u.nickname, "buyerUserId" to r.u.id, "availableAt" to date(now() + 7 * DAY), "sellerProtectionFee" to fee), o.id)
        o.paidAt = now()
    }
    o.total = round2(amount + o.itemIds.sumOf { items[it]?.price ?: 0.0 }); o.postage = a != null; o.deliveryAddressId = a?.id; o.lastPaymentFailed = false
    o.state = if (a != null) "AcceptedDeliveryPost" else "AcceptedDeliveryCollection"
    i.sold = true
    val (b, s) = o.buyerId to o.sellerId
    when {
        cash -> { notify(b, s, 40, item = i.id, offer = o.id); notify(s, b, 41, item = i.id, offer = o.id) }
        a != null -> notify(s, b, 19, item = i.id, offer = o.id)
        else -> { notify(b, s, 38, item = i.id, offer = o.id); notify(s, b, 39, item = i.id, offer = o.id) }
    }
}

fun Routes.payments() {
    // delivery addresses
    get("deliveryAddresses") { r -> addresses.values.filter { it.userId == r.u.id }.map(::addrJson) }
    post("deliveryAddresses") { r ->
        val a = addr(r, r.u.id).also { addresses[it.id] = it }
        if (r.bool("isDefault") == true || addresses.values.count { it.userId == r.u.id } == 1) makeDefault(a)
        addrJson(a)
    }
    post("deliveryAddresses/{id}") { r ->
        val old = myAddr(r)
        val a = addr(r, r.u.id, old.id, old.isDefault).also { addresses[it.id] = it }
        if (r.bool("isDefault") == true) makeDefault(a)
        addrJson(a)
    }
    post("deliveryAddresses/{id}/makeDefault") { r -> makeDefault(myAddr(r)); null }
    post("deliveryAddresses/{id}/delete") { r ->
        val a = myAddr(r)
        addresses.remove(a.id)
        if (a.isDefault) addresses.values.firstOrNull { it.userId == r.u.id }?.let { makeDefault(it) }
        null
    }
    get("findAddresses", ANY) { r ->
        val key = { s: String? -> s.orEmpty().filter(Char::isLetterOrDigit).uppercase() }
        val pc = key(r["postCode"]).ifEmpty { fail() }
        seed["postcodes"].asJsonArray.objects().filter { key(it.s("postCode")).startsWith(pc) }.map {
            obj("suggestion" to "${it.s("addressLine1")}, ${it.s("city")}", "addressLine1" to it.s("addressLine1"), "addressLine2" to it.s("addressLine2").orEmpty(),
                "city" to it.s("city"), "county" to it.s("county"), "country" to countryName(it.s("countryCode")!!), "countryCode" to it.s("countryCode"),
                "postCode" to it.s("postCode"))
        }
    }

    // cards: registration, the tokenizer the registration names, then the registration data
    get("paymentCards") { r -> cards.values.filter { it.userId == r.u.id && it.stored && it.active }.map(::cardJson) }
    post("cardRegistrations") { r ->
        val reg = CardReg(id("cr"), r.u.id, token(), token(), r["nameOnCard"].orEmpty(), addr(r, r.u.id), r.bool("isDefault") == true, r.bool("storeCard") != false)
        cardRegs[reg.id] = reg
        obj("id" to reg.id, "preRegistrationData" to reg.preData, "cardRegistrationUrl" to url("cardTokenizer"), "accessKey" to reg.accessKey)
    }
    post("cardTokenizer", OPEN) { r ->
        val reg = cardRegs.values.firstOrNull { it.accessKey == r["accessKeyRef"] && it.preData == r["data"] } ?: return@post Plain("errorCode=09101")
        val n = r["cardNumber"].orEmpty().filter(Char::isDigit)
        val e = r["cardExpirationDate"].orEmpty()
        if (!luhn(n) || !Regex("(0[1-9]|1[0-2])\\d\\d").matches(e) || !Regex("\\d{3,4}").matches(r["cardCvx"].orEmpty())) return@post Plain("errorCode=105202")
        reg.number = n; reg.expiry = "${e.take(2)}/${e.takeLast(2)}"
        Plain(("data=" + token()).also { reg.data = it })
    }
    post("cardRegistrations/{id}") { r ->
        val reg = cardRegs[r.p[0]]?.takeIf { it.userId == r.u.id } ?: fail()
        if (reg.data == null || r["data"] != reg.data) fail(-202)
        if (cardExpired(reg.expiry)) fail(-204)
        cardRegs.remove(reg.id)
        val mine = cards.values.filter { it.userId == r.u.id }
        val c = Card(id("c"), r.u.id, reg.number.takeLast(4), reg.expiry, provider(reg.number), reg.name, reg.address,
            reg.isDefault || mine.none { it.stored && it.active }, reg.storeCard)
        if (c.isDefault) mine.forEach { it.isDefault = false }
        cards[c.id] = c
        cardJson(c)
    }
    post("paymentCards/{id}/makeDefault") { r -> val c = myCard(r); cards.values.filter { it.userId == r.u.id }.forEach { it.isDefault = it === c }; null }
    post("paymentCards/{id}/delete") { r ->
        val c = myCard(r).apply { active = false }
        if (c.isDefault) { c.isDefault = false; cards.values.firstOrNull { it.userId == r.u.id && it.active && it.stored }?.isDefault = true }
        null
    }

    // payments account (identity), bank account
    post("paymentsAccounts") { r -> (accounts[r.u.id] ?: Account(id("pa"), r.u.id)).let { fill(it, r); accounts[r.u.id] = it; accountJson(it) } }
    post("paymentsAccounts/{id}") { r -> accountJson(fill(accounts[own(r)] ?: fail(), r)) }
    post("paymentsAccounts/{id}/uploadIdentityProof") { r ->
        val a = accounts[own(r)] ?: fail()
        if (r.files.isEmpty()) fail(-208)
        a.proofs += r.files.map { saveImage(it.bytes) }; a.kyc = "Pending"; a.refusedReason = null
        null
    }
    get("paymentsAccounts/{id}") { r -> accounts[own(r)]?.let(::accountJson) }
    get("bankAccounts") { r -> listOfNotNull(banks[r.u.id]).map(::addrJson) }
    post("bankAccounts") { r ->
        accounts[r.u.id] ?: fail()
        val a = addr(r, r.u.id)
        if (a.sortCode.orEmpty().filter(Char::isDigit).length != 6 || !Regex("\\d{8}").matches(a.accountNumber.orEmpty())) fail()
        banks[r.u.id] = a
        null
    }

    // buying
    post("items/{id}/buyNow") { r ->
        val i = item(r.p[0])
        if (!i.available) fail(-207)
        if (!i.buyNow || i.userId == r.u.id) fail()
        val o = Offer(id("o"), r.u.id, i.userId, i.id, emptyList(), i.price, now()).apply { state = "Accepted" }
        offers[o.id] = o
        try { pay(o, r) } catch (f: Fail) { offers.remove(o.id); throw f }
        obj("offerId" to o.id)
    }
    post("offers/{id}/pay") { r ->
        val o = offer(r, false, "Accepted")
        try { pay(o, r) } catch (f: Fail) { o.lastPaymentFailed = true; throw f }
        obj("offerId" to o.id)
    }

    // wallet and credit
    get("wallet/balance") { r ->
        val pending = txns.filter { it.userId == r.u.id && it.type == "PendingPayment" }
        val available = balance(r.u.id)
        obj("available" to available, "pending" to round2(pending.sumOf { it.value }), "isWithdrawPossible" to (available > 0 && banks[r.u.id] != null),
            "accountNumber" to banks[r.u.id]?.accountNumber?.let { "****" + it.takeLast(4) }.orEmpty(),
            "paperclipCredit" to round2(myCredits(r.u.id).sumOf { it.value }), "pendingTransactions" to pending.size)
    }
    get("transactions") { r -> r.page(txns.filter { it.userId == r.u.id && it.type != "PendingPayment" }.reversed()).map(::txnJson) }
    get("transactions/pending") { r ->
        val l = txns.filter { it.userId == r.u.id && it.type == "PendingPayment" }.reversed()
        obj("total" to l.size, "data" to r.page(l).map(::txnJson))
    }
    post("withdraw") { r ->
        val amount = r.dbl("amount") ?: fail()
        banks[r.u.id] ?: fail(-206)
        if (amount <= 0 || amount > balance(r.u.id)) fail(-201)
        txns += Txn(id("t"), r.u.id, "Withdrawal", -amount, "Withdrawal to bank account", now())
        notify(r.u.id, "", 34)
        null
    }
    get("paperclipCredit/available") { r ->
        r.page(myCredits(r.u.id)).map { obj("id" to it.id, "valueAvailable" to it.value, "code" to it.code, "expiryDate" to date(it.expiry)) }
    }
    post("paperclipCredit/{code}/redeem") { r ->
        val c = codes[r.p[0].uppercase()] ?: fail(-130)
        if (!c.active) fail(-133)
        if (c.expiry <= now()) fail(-134)
        if (r.u.id in c.usedBy) fail(-131)
        if (c.usedBy.size >= c.maxUsage) fail(-135)
        c.usedBy += r.u.id
        Credit(id("cc"), r.u.id, c.code, c.value, c.expiry).let { credits[it.id] = it }
        txns += Txn(id("t"), r.u.id, "CreditCodeRedeemed", c.value, "Credit code ${c.code}", now(),
            obj("creditCode" to c.code, "expiryDate" to date(c.expiry)))
        null
    }
}
