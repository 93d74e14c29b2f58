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

/** A call to the stand-in as another device would make it: a form (or JSON) body, the data of the answer. */
fun api(path: String, form: Map<String, Any>, token: String? = null, json: Boolean = false): JsonObject? {
    val c = URL(Backend.server.url + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    val body = if (json) Gson().toJson(form) else form.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode("${it.value}", "UTF-8") }
    c.setRequestProperty("Content-Type", if (json) "application/json" else "application/x-www-form-urlencoded")
    c.outputStream.use { it.write(body.toByteArray()) }
    val out = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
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
fun sellItem(name: String, price: Double, online: Boolean = true, cash: Boolean = true, postage: Double? = 3.0): String {
    val seller = newUser("seller")
    return api("items", mapOf("name" to name, "categoryId" to "101", "conditionType" to 3, "price" to price, "purchaseMethodBuyNow" to true,
        "purchaseMethodAcceptOffers" to true, "paymentMethodOnline" to online, "paymentMethodCash" to cash, "deliveryMethodPostage" to (postage != null),
        "deliveryMethodMeetInPerson" to true, "deliveryMethodPostageCost" to (postage ?: 0.0)), seller["api_token"].asString)!!["id"].asString
}

/** The app started on its main screen, signed in as a new user as its login does (the login answer saved). */
fun launchSignedIn(name: String = "buyer"): Pair<Activity, String> {
    val login = newUser(name)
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
