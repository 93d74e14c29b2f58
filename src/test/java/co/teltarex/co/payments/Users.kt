package co.teltarex.co.payments

import android.app.Activity
import android.view.View
import android.widget.EditText
import co.teltarex.co.Backend
import co.teltarex.co.idleFor
import co.teltarex.co.launchMain
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.UserLogin
import co.teltarex.co.withText
import co.teltarex.co.click
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A POST to [url] as another device would make it; the answer's text. */
fun post(url: String, body: String, token: String? = null, type: String = "application/x-www-form-urlencoded"): String {
    val c = URL(url).openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    c.setRequestProperty("Content-Type", type)
    c.outputStream.use { it.write(body.toByteArray()) }
    return c.inputStream.reader().readText()
}
fun form(m: Map<String, Any>) = m.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode("${it.value}", "UTF-8") }

/** A call to the stand-in as another device would make it: a form (or JSON) body, the data of the answer. */
fun api(path: String, form: Map<String, Any> = emptyMap(), token: String? = null, json: Boolean = false): JsonObject? {
    val out = JsonParser.parseString(if (json) post(Backend.server.url + path, Gson().toJson(form), token, "application/json")
        else post(Backend.server.url + path, form(form), token)).asJsonObject
    check(out["code"].asInt == 1) { "$path: $out" }
    return out["data"].takeIf { it.isJsonObject }?.asJsonObject
}

private var n = 0
/** A new user registered and logged in at the stand-in; the login's data (api_token, userId). */
fun newUser(name: String): JsonObject {
    val email = "$name${System.nanoTime()}${n++}@uni.ac.uk"
    api("register", mapOf("email" to email, "password" to "secret12", "name" to name, "userName" to email.substringBefore('@')), json = true)
    return api("login", mapOf("email" to email, "password" to "secret12"))!!
}

/** A second user's item for sale with Buy now; its id. */
fun sellItem(name: String, price: Double, online: Boolean = true, cash: Boolean = true, postage: Double? = 3.0, seller: JsonObject = newUser("seller")): String {
    return api("items", mapOf("name" to name, "categoryId" to "101", "conditionType" to 3, "price" to price, "purchaseMethodBuyNow" to true,
        "purchaseMethodAcceptOffers" to true, "paymentMethodOnline" to online, "paymentMethodCash" to cash, "deliveryMethodPostage" to (postage != null),
        "deliveryMethodMeetInPerson" to true, "deliveryMethodPostageCost" to (postage ?: 0.0)), seller["api_token"].asString)!!["id"].asString
}

/** The app started on its main screen, signed in as a new user as its login does (the login answer saved). */
fun launchSignedIn(login: JsonObject = newUser("buyer")): Pair<Activity, String> {
    Manager.get<IUserManager>().apply { introSeen = true; login(Gson().fromJson(login, UserLogin::class.java)) }
    return launchMain() to login["userId"].asString
}

fun Activity.openWallet() { click("Profile"); click(getString(co.teltarex.co.R.string.profile_balance)) }

fun Activity.shows(text: String) = window.decorView.withText(text) != null

/** The dialog shown last, if any is showing. */
fun dialog(): View? = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
fun dialogTexts() = dialog()?.let { co.teltarex.co.visibleTexts(it) }.orEmpty()
/** Clicks [text] in the dialog shown last. */
fun clickDialog(text: String) {
    val v = dialog()?.withText(text) ?: error("no \"$text\" in dialog: ${dialogTexts()}")
    generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick(); idleFor()
}
/** Types into the shown field whose hint is [hint]. */
fun Activity.fill(hint: String, text: String) {
    fun find(v: View): EditText? = if (!v.isShown) null else if (v is EditText && v.hint?.toString() == hint) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    (find(window.decorView) ?: error("no field \"$hint\": ${co.teltarex.co.visibleTexts(window.decorView)}")).setText(text); idleFor(300)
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

val JsonObject.token: String get() = this["api_token"].asString
fun address(name: String) = mapOf("fullName" to name, "addressLine1" to "1 Gower Street", "city" to "London", "county" to "Greater London", "postCode" to "WC1E 6BT", "countryCode" to "GB")
/** A payments account made at the stand-in for the user of [token]. */
fun account(token: String) = api("paymentsAccounts", mapOf("firstName" to "Ann", "lastName" to "Lee", "birthDate" to "2000-02-01 00:00:00",
    "nationality" to "GB", "countryOfResidence" to "GB"), token)
/** A card registered as the card form does: registration, the tokenizer, then the registration data. */
fun newCard(token: String, number: String) {
    val reg = api("cardRegistrations", address("Ann Lee") + ("nameOnCard" to "Ann Lee"), token)!!
    val data = post(reg["cardRegistrationUrl"].asString, form(mapOf("accessKeyRef" to reg["accessKey"].asString, "data" to reg["preRegistrationData"].asString,
        "cardNumber" to number, "cardExpirationDate" to "1230", "cardCvx" to "123")))
    api("cardRegistrations/${reg["id"].asString}", mapOf("data" to data), token)
}
/** Another user buys [itemId] with a credit code, to collect it; the offer's id. [complete]: collected and completed. */
fun buyWithCredit(itemId: String, complete: Boolean = false): String {
    val u = newUser("buyer"); val b = u.token
    api("paperclipCredit/WELCOME5/redeem", token = b)
    val credit = Backend.store.credits.values.single { it.userId == u["userId"].asString }.id
    val offer = api("items/$itemId/buyNow", mapOf("creditCodes[]" to credit), b)!!["offerId"].asString
    if (complete) { api("offers/$offer/collect", token = b); api("offers/$offer/complete", token = b) }
    return offer
}
/** Opens the menu of the shown row holding [rowText] (its button [id]) and picks [option]. */
fun Activity.rowMenu(rowText: String, id: Int, option: String) {
    fun find(v: View): View? = if (!v.isShown) null else if (v is android.widget.TextView && v.text.contains(rowText)) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    val row = find(window.decorView) ?: error("no \"$rowText\": ${co.teltarex.co.visibleTexts(window.decorView)}")
    generateSequence(row) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(id)?.takeIf { b -> b.isShown } }.performClick(); idleFor()
    val lv = dialog()!!.findViewById<android.widget.ListView>(co.teltarex.co.R.id.listView)
    val i = (0 until lv.childCount).first { lv.getChildAt(it).withText(option) != null }
    lv.performItemClick(lv.getChildAt(i), i, 0); idleFor()
}
