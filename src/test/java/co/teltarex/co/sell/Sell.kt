package co.teltarex.co.sell

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import co.teltarex.co.*
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.UserLogin
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A call to the stand-in as another client would make it; returns the envelope's data. */
fun http(path: String, token: String? = null, json: String? = null, vararg form: Pair<String, String>): JsonObject {
    val c = URL(Backend.server.url + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
    c.outputStream.use { it.write((json ?: form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }).toByteArray()) }
    return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
}

/** A fresh user registered at the stand-in; returns its email (password "secret12"). */
fun newUser(name: String = "Sam Seller"): String {
    val n = System.nanoTime().toString().takeLast(9)
    val email = "u$n@uni.ac.uk"
    http("register", json = """{"email":"$email","password":"secret12","name":"$name","userName":"u$n"}""")
    return email
}

fun loginToken(email: String) = http("login", form = *arrayOf("email" to email, "password" to "secret12"))["data"].asJsonObject["api_token"].asString

/** The visible text fields of [a], top to bottom. */
fun edits(a: Activity): List<EditText> = a.window.decorView.let { v -> all(v).filterIsInstance<EditText>().filter { it.isShown } }
fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

/** Launches the app for a fresh user: presses [gate] (a login-gated button), logs in, and returns the new main screen. */
fun signedIn(email: String = newUser(), gate: String = "Sell"): Activity {
    Manager.get(IUserManager::class.java).introSeen = true
    val login = launchMain().apply { click(gate) }.followStartedActivity()
    edits(login).let { it[0].setText(email); it[1].setText("secret12") }
    login.click("Log in")
    return login.followStartedActivity().also { idleFor(2000) }
}

/** A fresh user, signed in as the app saves a login, who listed [title] through the stand-in; the app launched, and the item id. */
fun launchWithItem(title: String): Triple<Activity, String, String> {
    val login = http("login", form = *arrayOf("email" to newUser(), "password" to "secret12"))["data"].asJsonObject
    val token = login["api_token"].asString
    val id = http("items", token, null, "name" to title, "categoryId" to "101", "conditionType" to "3", "price" to "20",
        "image1Url" to "images/deal-1.png")["data"].asJsonObject["id"].asString
    Manager.get(IUserManager::class.java).run { introSeen = true; login(Gson().fromJson(login, UserLogin::class.java)) }
    return Triple(launchMain(), id, token)
}

/** Trades tab, Selling, Items: opens the menu of my listing [title]. */
fun Activity.sellingMenu(title: String) {
    click("Trades"); click("Selling")
    sellingRow(title)!!.findViewById<View>(R.id.vHeader).findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
}

/** The row of my listing [title] on the Trades tab's list of my items, if shown. */
fun Activity.sellingRow(title: String) = all(window.decorView).firstOrNull {
    it.parent is androidx.recyclerview.widget.RecyclerView && it.findViewById<View>(R.id.vItemStats) != null && it.withText(title) != null
}

/** A group [token]'s user creates through the stand-in; its id. */
fun group(token: String, name: String) = http("createGroup", token, null, "name" to name, "newCategoryId" to "1", "public" to "true")["data"].asJsonObject["id"].asString
