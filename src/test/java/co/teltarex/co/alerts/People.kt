package co.teltarex.co.alerts

import android.view.View
import android.widget.ListView
import co.teltarex.co.all
import co.teltarex.co.withText
import org.robolectric.shadows.ShadowDialog
import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.launchMain
import co.teltarex.co.idleFor
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.UserLogin
import co.teltarex.co.view.BottomNavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A user of the stand-in, made and logged in through its own endpoints. */
class Person(val id: String, val name: String, val token: String, val login: String, val email: String = "") {
    /** Calls the stand-in as this person; returns the envelope's data. */
    fun call(path: String, vararg form: Pair<String, String>): JsonElement? = http(path, token, form.joinToString("&") { (k, v) ->
        k + "=" + URLEncoder.encode(v, "UTF-8") })
}

private var seq = 0

fun http(path: String, token: String? = null, form: String? = null, json: String? = null): JsonElement? {
    val c = URL(Backend.server.url + path).openConnection() as HttpURLConnection
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    (json ?: form)?.let { body ->
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val o = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    check(o["code"].asInt == 1) { "$path: $o" }
    return o["data"]
}

/** Registers and logs in a fresh user called [name]. */
fun person(name: String): Person {
    val email = "${name.lowercase()}${++seq}.${System.nanoTime()}@uni.ac.uk"
    http("register", json = """{"email":"$email","password":"pw123456","name":"$name","userName":"${email.substringBefore('@')}"}""")
    val login = http("login", form = "email=$email&password=pw123456")!!.asJsonObject
    return Person(login["userId"].asString, name, login["api_token"].asString, login.toString(), email)
}

/** A fresh user with a name no other user has. */
fun person() = person("P${++seq}x${System.nanoTime() % 100_000}")

/** An item [this] lists at the stand-in, with two photos; its id. */
fun Person.item(name: String, cat: String = "101", price: Double = 10.0, cond: Int = 0, more: Map<String, String> = emptyMap()): String =
    call("items", *(mapOf("name" to name, "description" to "$name for sale", "categoryId" to cat, "conditionType" to "$cond", "price" to "$price",
        "image1Url" to "images/deal-1.png", "image2Url" to "images/deal-2.png") + more).toList().toTypedArray())!!.asJsonObject["id"].asString

/** A group [this] opens at the stand-in, in the first category, near London; its id. */
fun Person.group(name: String, public: Boolean = true): String = call("createGroup", "name" to name, "public" to "$public",
    "newCategoryId" to "1", "latitude" to "51.5", "longitude" to "-0.12")!!.asJsonObject["id"].asString

/** The app logged in as [p] (as ILogin saves a login), launched past the intro. */
fun launchAs(p: Person): MainActivity {
    Manager[IUserManager::class.java].run { introSeen = true; login(Gson().fromJson(p.login, UserLogin::class.java)) }
    return launchMain()
}

/** Presses the bottom bar's tab [index] (1 = alerts). */
fun MainActivity.tab(index: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[index].performClick()
    idleFor()
}

/** Clicks [text] in the latest dialog (menus and confirmations): the first such text a person can press (not a title of the same words). */
fun inDialog(text: String) {
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    val path = root.all().filter { it.withText(text) === it }.map { v -> generateSequence(v) { it.parent as? View }.toList() }
        .firstOrNull { p -> p.any { it is ListView || it.isClickable } } ?: error("no \"$text\" in dialog")
    val list = path.firstOrNull { it is ListView } as ListView?
    if (list == null) path.first { it.isClickable }.performClick()
    else path[path.indexOf(list) - 1].let { list.performItemClick(it, list.getPositionForView(it), 0) }
    idleFor()
}

/** Clicks [text] on the page that shows [anchor] (the pager keeps both alert pages laid out). */
fun MainActivity.clickNear(anchor: String, text: String) {
    val start = window.decorView.withText(anchor) ?: error("no \"$anchor\"")
    val page = generateSequence(start) { it.parent as? View }.first { it.withText(text) != null }
    generateSequence(page.withText(text)) { it.parent as? View }.first { it.isClickable }.performClick()
    idleFor()
}
