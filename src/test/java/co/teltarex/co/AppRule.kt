package co.teltarex.co

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.teltarex.stub.server.StubServer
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

/** Lets the app's calls finish: the looper runs for [ms] milliseconds. */
fun idleFor(ms: Long = 1500) { idleUntil(ms) { false } }

/** The texts a person sees on screen, top to bottom. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.replace("\u200B", "")?.trim()?.takeIf { it.isNotEmpty() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
