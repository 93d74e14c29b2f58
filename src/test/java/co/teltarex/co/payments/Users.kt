package co.teltarex.co.payments

import android.app.Activity
import android.view.View
import android.widget.EditText
import co.teltarex.co.Backend
import co.teltarex.co.all
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.http
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.idleFor
import co.teltarex.co.texts
import co.teltarex.co.visibleTexts
import co.teltarex.co.withText
import co.teltarex.co.click
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A POST to [url] as another device would make it (the card tokenizer); the answer's text. */
fun post(url: String, body: String): String {
    val c = URL(url).openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    c.outputStream.use { it.write(body.toByteArray()) }
    return c.inputStream.reader().readText()
}
fun form(m: Map<String, Any>) = m.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode("${it.value}", "UTF-8") }

/** A second user's item for sale with Buy now; its id. */
fun sellItem(name: String, price: Double, online: Boolean = true, cash: Boolean = true, postage: Double? = 3.0, seller: Person = person("seller")): String {
    return http("items", seller.token, form(mapOf("name" to name, "categoryId" to "101", "conditionType" to 3, "price" to price, "purchaseMethodBuyNow" to true,
        "purchaseMethodAcceptOffers" to true, "paymentMethodOnline" to online, "paymentMethodCash" to cash, "deliveryMethodPostage" to (postage != null),
        "deliveryMethodMeetInPerson" to true, "deliveryMethodPostageCost" to (postage ?: 0.0))))!!.asJsonObject["id"].asString
}

/** The app started on its main screen, signed in as a new user as its login does (the login answer saved). */
fun launchSignedIn(login: Person = person("buyer")): Pair<Activity, String> = launchAs(login) to login.id

fun Activity.openWallet() { click("Profile"); click(getString(co.teltarex.co.R.string.profile_balance)) }

fun Activity.shows(text: String) = window.decorView.withText(text) != null

/** The texts of the dialog shown last, if any is showing. */
fun dialogTexts() = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { visibleTexts(it) }.orEmpty()
/** Types into the shown field whose hint is [hint]. */
fun Activity.fill(hint: String, text: String) {
    (window.decorView.all().firstOrNull { it.isShown && it is EditText && it.hint?.toString() == hint } as EditText? ?: error("no field \"$hint\": ${texts()}"))
        .setText(text); idleFor(300)
}
/** Types into the etInput of the shown input view [id]. */
fun Activity.input(id: Int, text: String) {
    window.decorView.findViewById<View>(id).findViewById<EditText>(co.teltarex.co.R.id.etInput).setText(text); idleFor(300)
}
/** Finds a postcode by typing it into the address search and picks its first suggestion. */
fun Activity.pickAddress(postCode: String, line: String) {
    fill("Start typing your address", postCode)
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); idleFor(); click(line)
}

fun address(name: String) = mapOf("fullName" to name, "addressLine1" to "1 Gower Street", "city" to "London", "county" to "Greater London", "postCode" to "WC1E 6BT", "countryCode" to "GB")
/** A payments account made at the stand-in for the user of [token]. */
fun account(token: String) = http("paymentsAccounts", token, form(mapOf("firstName" to "Ann", "lastName" to "Lee", "birthDate" to "2000-02-01 00:00:00",
    "nationality" to "GB", "countryOfResidence" to "GB")))
/** A card registered as the card form does: registration, the tokenizer, then the registration data. */
fun newCard(token: String, number: String) {
    val reg = http("cardRegistrations", token, form(address("Ann Lee") + ("nameOnCard" to "Ann Lee")))!!.asJsonObject
    val data = post(reg["cardRegistrationUrl"].asString, form(mapOf("accessKeyRef" to reg["accessKey"].asString, "data" to reg["preRegistrationData"].asString,
        "cardNumber" to number, "cardExpirationDate" to "1230", "cardCvx" to "123")))
    http("cardRegistrations/${reg["id"].asString}", token, form(mapOf("data" to data)))
}
/** Another user buys [itemId] with a credit code, to collect it; the offer's id. [complete]: collected and completed. */
fun buyWithCredit(itemId: String, complete: Boolean = false): String {
    val u = person("buyer")
    u.call("paperclipCredit/WELCOME5/redeem")
    val credit = Backend.store.credits.values.single { it.userId == u.id }.id
    val offer = u.call("items/$itemId/buyNow", "creditCodes[]" to credit)!!.asJsonObject["offerId"].asString
    if (complete) { u.call("offers/$offer/collect"); u.call("offers/$offer/complete") }
    return offer
}
/** Opens the menu of the shown row holding [rowText] (its button [id]) and picks [option]. */
fun Activity.rowMenu(rowText: String, id: Int, option: String) {
    val row = window.decorView.all().firstOrNull { it.isShown && it is android.widget.TextView && it.text.contains(rowText) } ?: error("no \"$rowText\": ${texts()}")
    generateSequence(row) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(id)?.takeIf { b -> b.isShown } }.performClick(); idleFor()
    inDialog(option)
}
