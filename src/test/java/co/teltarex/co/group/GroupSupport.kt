package co.teltarex.co.group

import android.app.Activity
import android.widget.EditText
import co.teltarex.co.*
import co.teltarex.co.view.BottomNavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

private val n = AtomicInteger()

/** A JSON or form call to the stand-in as another app would make it; returns the envelope's data. */
fun api(path: String, token: String? = null, json: Any? = null, form: String? = null): Any? {
    val c = URL(Backend.server.url.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    if (json != null || form != null) {
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
        c.outputStream.use { it.write((json?.let { Gson().toJson(it) } ?: form!!).toByteArray()) }
    }
    val r = Gson().fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    check(r["code"].asInt == 1) { "$path: $r" }
    return r["data"]
}

class Person(val email: String, val name: String) {
    val token: String by lazy { (api("login", form = "email=$email&password=secret1") as JsonObject)["api_token"].asString }
    val id get() = Backend.store.users.values.first { it.email == email }.id
}

/** A new account, registered through the stand-in's own endpoint. */
fun person(): Person {
    val k = "g${System.nanoTime() % 1_000_000}${n.incrementAndGet()}"
    api("register", json = mapOf("email" to "$k@uni.ac.uk", "password" to "secret1", "name" to "Person $k", "userName" to k,
        "location" to mapOf("latitude" to 51.5, "longitude" to -0.12, "name" to "London")))
    return Person("$k@uni.ac.uk", "Person $k")
}

fun Activity.type(id: Int, text: String) = findViewById<android.view.View>(id).let { (it as? EditText ?: it.edit()!!).setText(text) }
private fun android.view.View.edit(): EditText? = this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).edit() } }

/** The app from its start, through the intro and the log-in screen, signed in as [p]; on the Profile tab. */
fun signIn(p: Person): Activity {
    val intro = launchMain()
    intro.click(intro.getString(R.string.intro_start))
    val main = intro.followStartedActivity()
    main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[4].performClick(); idleFor()
    main.click(main.getString(R.string.login))
    val login = main.followStartedActivity()
    login.type(R.id.vEmail, p.email); login.type(R.id.vPassword, "secret1")
    login.findViewById<android.view.View>(R.id.vLoginButton).performClick()
    idleFor()
    return login.followStartedActivity().also { it.findViewById<BottomNavigationView>(R.id.bottomNavigationView).tabViews[4].performClick(); idleFor() }
}

/** A group [owner] creates through the stand-in's endpoint, in the first top category; returns its id. */
fun Person.group(name: String, public: Boolean = true): String =
    (api("createGroup", token, form = "name=${name.replace(" ", "+")}&public=$public&newCategoryId=${Backend.store.tree[0].id}&latitude=51.5&longitude=-0.12")
        as JsonObject)["id"].asString

/** Turns the innermost shown pager (a screen's tabs) to [page], as a swipe would. */
fun Activity.page(page: Int) {
    fun all(v: android.view.View): List<androidx.viewpager.widget.ViewPager> = (if (v is androidx.viewpager.widget.ViewPager && v.isShown) listOf(v) else emptyList()) +
        ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    all(window.decorView).last().setCurrentItem(page, false); idleFor()
}

/** The Groups row on the Profile tab, then group [name] from the first page that shows it. */
fun Activity.openGroup(name: String, page: Int = 0) {
    click(getString(R.string.profile_groups)); if (page > 0) page(page)
    click(name)
}

fun Activity.texts() = visibleTexts(window.decorView)

/** The app opened from a group link (as a shared link is tapped), signed in from before: the group's screen. */
fun openGroupLink(id: String): Activity = org.robolectric.Robolectric.buildActivity(co.teltarex.co.activity.MainActivity::class.java,
    android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("paperclip://paperclip-groups/$id"))).setup().get()
    .also { idleUntil { !it.findViewById<android.view.View>(R.id.vSplash).isShown }; idleFor() }

/** Clicks [text] in the dialog shown last. */
fun dialogClick(text: String) {
    val d = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
    val v = views(d).lastOrNull { it.isShown && (it as? android.widget.TextView)?.text?.toString()?.trim()?.equals(text, true) == true } ?: error("no \"$text\" in dialog: ${visibleTexts(d)}")
    generateSequence(v) { it.parent as? android.view.View }.first { it.isClickable }.performClick(); idleFor()
}

/** An item [this] lists through the stand-in; returns its id. */
fun Person.item(name: String): String = (api("items", token, form = "name=${name.replace(" ", "+")}&categoryId=${Backend.store.cats.keys.first()}&conditionType=3&price=5")
    as JsonObject)["id"].asString

/** Presses the toolbar's right button (a screen's menu, share or edit). */
fun Activity.toolbarRight() { findViewById<android.view.View>(R.id.vToolbar).findViewById<android.view.View>(R.id.ivRight).performClick(); idleFor() }

/** Presses view [id] in the row showing [text] on screen (a pager keeps its other pages beside it). */
fun Activity.inRow(text: String, id: Int) {
    val x = IntArray(2)
    val t = views(window.decorView).first { it is android.widget.TextView && it.isShown && it.text.toString() == text &&
        it.getLocationOnScreen(x).let { x[0] in 0 until window.decorView.width } }
    generateSequence(t) { it.parent as? android.view.View }.firstNotNullOf { it.findViewById<android.view.View>(id)?.takeIf { v -> v.isShown } }.performClick(); idleFor()
}

/** Takes a photo with the app's camera screen, from its gallery screen. */
fun Activity.cameraPhoto() {
    org.robolectric.Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    click(getString(R.string.gallery_fragment_go_to_camera))
    findViewById<android.view.View>(R.id.ibCapture).performClick(); idleFor()
    findViewById<android.view.View>(R.id.bottom).findViewById<android.view.View>(R.id.bRight).performClick(); idleFor()
}

private fun views(v: android.view.View): List<android.view.View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
