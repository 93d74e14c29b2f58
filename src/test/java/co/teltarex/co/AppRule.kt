package co.teltarex.co

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.teltarex.co.activity.MainActivity
import co.teltarex.stub.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in for the tests, started once per JVM on a free loopback port; App reads its address from the
 * system property app.server.url when Robolectric creates it.
 */
object Backend {
    val server: StubServer by lazy { StubServer.start().also { System.setProperty("app.server.url", it.url) } }
    val store get() = server.store
}

/** Runs the main looper until [done] holds, while the app's calls go to the stand-in on other threads. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/**
 * Lets the app's calls finish: the looper runs for [ms] milliseconds, then on while a call to the stand-in is in flight
 * (OkHttp names its thread after the call's URL while it runs), so a slow machine waits for the answers too.
 */
fun idleFor(ms: Long = 1500) {
    idleUntil(ms) { false }
    idleUntil { Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http://127.0.0.1") } }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts a person sees on screen, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.replace("\u200B", "")?.trim()?.takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts a person sees on this activity's screen. */
fun Activity.texts() = visibleTexts(window.decorView)

/** This view and every view under it. */
fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

/** The shown view whose text is [text], ignoring case. */
fun View.withText(text: String): View? = when {
    !isShown -> null
    this is TextView && this.text.toString().trim().equals(text, ignoreCase = true) -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}

/** Clicks what a person would click to press [text], then lets the app work. */
fun Activity.click(text: String) {
    val view = window.decorView.withText(text) ?: error("no \"$text\" on screen: ${visibleTexts(window.decorView)}")
    generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
    idleFor()
}

/** The activity the app started last, launched the way Android would. */
fun Activity.followStartedActivity(): Activity {
    val intent = shadowOf(this).nextStartedActivity ?: error("no activity was started")
    @Suppress("UNCHECKED_CAST")
    val klass = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(klass, intent).setup().get().also { idleFor() }
}

/** MainActivity launched as the system does, once the splash has gone. */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
    idleUntil { !main.findViewById<View>(R.id.vSplash).isShown }
    idleFor(500)
}
