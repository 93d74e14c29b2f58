package co.teltarex.co.discover

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.teltarex.co.view.FeedSectionView
import co.teltarex.co.withText
import org.robolectric.shadows.ShadowDialog
import co.teltarex.co.idleFor
import co.teltarex.co.view.input.InputView
import co.teltarex.co.visibleTexts
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.followStartedActivity
import co.teltarex.co.launchMain
import com.google.gson.JsonObject
import com.google.gson.Gson
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.UserLogin
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A second user of the stand-in, signed up and listing items through its own endpoints. */
class Seller(val name: String) {
    val email = "$name@example.com"
    val login: JsonObject
    val token: String get() = login["api_token"].asString
    val id: String get() = login["userId"].asString

    init {
        http("register", json = """{"email":"$email","password":"secret1","name":"$name","userName":"$name"}""")
        login = http("login", mapOf("email" to email, "password" to "secret1"))["data"].asJsonObject
    }

    /** The app from its start, signed in as this user the way its login saves the answer. */
    fun startApp(): Activity {
        Manager[IUserManager::class.java].run { introSeen = true; login(Gson().fromJson(this@Seller.login, UserLogin::class.java)) }
        return launchMain()
    }

    /** Lists an item; returns its id. */
    fun item(title: String, cat: String = "101", price: Double = 10.0, cond: Int = 0, more: Map<String, String> = emptyMap()): String =
        http("items", mapOf("name" to title, "description" to "$title for sale", "categoryId" to cat, "conditionType" to "$cond",
            "price" to "$price", "image1Url" to "images/deal-1.png", "image2Url" to "images/deal-2.png") + more, token)["data"].asJsonObject["id"].asString

    /** Opens a public group; returns its id. */
    fun group(title: String, cat: String = "1"): String =
        http("createGroup", mapOf("name" to title, "newCategoryId" to cat, "public" to "true"), token)["data"].asJsonObject["id"].asString

    companion object {
        private var n = 0
        /** A seller with a fresh name. */
        fun fresh(prefix: String) = Seller("$prefix${System.nanoTime() % 1_000_000}${n++}")

        fun http(path: String, form: Map<String, String> = emptyMap(), token: String? = null, json: String? = null): JsonObject {
            val c = URL(Backend.server.url + path).openConnection() as HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
            c.outputStream.use { o ->
                o.write((json ?: form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }).toByteArray())
            }
            return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.also { check(it["code"].asInt == 1) { "$path: $it" } }
        }
    }
}

/** The app from its start, past the first-run intro, on the main screen. */
fun startApp(): Activity = launchMain().run { click(getString(R.string.intro_start)); followStartedActivity() }

/** Runs the app's delayed work (typing pauses, animations) for [ms] of its clock, then lets its calls finish. */
fun advance(ms: Long = 1000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); idleFor() }

/** Types into the search field of the toolbar, as a person does, and waits past the typing pause. */
fun Activity.typeSearch(text: String) {
    findViewById<View>(R.id.vNewSearch).findViewById<InputView>(R.id.vInput).etInput.setText(text)
    advance()
}

fun Activity.texts() = visibleTexts(window.decorView)

/** Taps the feed's search field. */
fun Activity.openSearch() { findViewById<View>(R.id.vSearchField).findViewById<InputView>(R.id.vInput).etInput.performClick(); idleFor() }

/** Every view under this one. */
fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

/** The feed section titled [title]. */
fun Activity.section(title: String) = window.decorView.all().filterIsInstance<FeedSectionView<*, *>>()
    .first { it.findViewById<TextView>(R.id.tvSectionHeader).text == title }

/** Clicks [text] in the dialog shown last. */
fun clickInDialog(text: String) {
    val d = ShadowDialog.getLatestDialog()
    val v = d.window!!.decorView.withText(text) ?: error("no \"$text\" in dialog: ${visibleTexts(d.window!!.decorView)}")
    generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick(); advance()
}
