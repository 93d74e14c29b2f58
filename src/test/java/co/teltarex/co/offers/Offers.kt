package co.teltarex.co.offers

import android.view.View
import androidx.fragment.app.Fragment
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.http
import co.teltarex.co.fragment.base.BaseViewPagerFragment
import co.teltarex.co.idleFor
import co.teltarex.co.visibleTexts
import android.widget.TextView
import co.teltarex.co.all
import co.teltarex.co.alerts.item

/** [buyer]'s cash offer on a new item of [seller] called [name]; the offer's id. */
fun offer(buyer: Person, seller: Person, name: String, cash: Double = 5.0): String {
    val item = seller.item(name, cond = 3)
    return buyer.call("offers/make", "to" to item, "cash" to "$cash")!!.asString
}

/** The views of the screen's top fragment and its shown pages, innermost first (pagers keep neighbour pages laid out). */
fun BaseActivity<*, *>.shown(): List<View> =
    generateSequence<Fragment>(lastFragment) { (it as? BaseViewPagerFragment<*, *>)?.run { pages[currentPageIndex] as Fragment } }
        .map { it.requireView() }.toList().reversed()

/** The texts of the page shown. */
fun BaseActivity<*, *>.page(): List<String> = visibleTexts(shown().first())

/** Clicks [text] on the page shown, or else on the pagers around it (their tabs). */
fun BaseActivity<*, *>.tap(text: String) {
    shown().asSequence().flatMap { it.all() }.filter { it is TextView && it.isShown && it.text.toString().trim() == text }
        .mapNotNull { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } }.firstOrNull()?.performClick()
        ?: error("no \"$text\" on ${page()}")
    idleFor()
}

/** [buyer]'s offer of £5 on [seller]'s online-paid item, accepted, and unless [pay] is false paid with a credit code, to collect or
 *  sent by [post]; the offer's id. */
fun paidOffer(buyer: Person, seller: Person, name: String, post: Boolean = false, pay: Boolean = true): String {
    val item = seller.call("items", "name" to name, "categoryId" to "101", "conditionType" to "3", "price" to "10", "paymentMethodOnline" to "true",
        "paymentMethodCash" to "false", "deliveryMethodPostage" to "$post", "deliveryMethodPostageCost" to "0")!!
    val id = buyer.call("offers/make", "to" to item.asJsonObject["id"].asString, "cash" to "5")!!.asString
    seller.call("selling/accept", "offerId" to id)
    if (!pay) return id
    buyer.call("paperclipCredit/WELCOME5/redeem")
    val credit = http("paperclipCredit/available", buyer.token)!!.asJsonArray[0].asJsonObject["id"].asString
    val to = if (!post) emptyArray() else arrayOf("deliveryAddressId" to buyer.call("deliveryAddresses", "fullName" to buyer.name,
        "addressLine1" to "1 Gower Street", "city" to "London", "postCode" to "WC1E 6BT", "countryCode" to "GB")!!.asJsonObject["id"].asString)
    buyer.call("offers/$id/pay", "paymentMethodOnline" to "true", "creditCodes[]" to credit, *to)
    return id
}
