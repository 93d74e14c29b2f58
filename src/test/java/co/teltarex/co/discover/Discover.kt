package co.teltarex.co.discover

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.teltarex.co.view.FeedSectionView
import co.teltarex.co.idleFor
import co.teltarex.co.view.input.InputView
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import co.teltarex.co.R
import co.teltarex.co.all
import co.teltarex.co.click
import co.teltarex.co.followStartedActivity
import co.teltarex.co.launchMain

/** The app from its start, past the first-run intro, on the main screen. */
fun startApp(): Activity = launchMain().run { click(getString(R.string.intro_start)); followStartedActivity() }

/** Runs the app's delayed work (typing pauses, animations) for [ms] of its clock, then lets its calls finish. */
fun advance(ms: Long = 1000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); idleFor() }

/** Types into the search field of the toolbar, as a person does, and waits past the typing pause. */
fun Activity.typeSearch(text: String) {
    findViewById<View>(R.id.vNewSearch).findViewById<InputView>(R.id.vInput).etInput.setText(text)
    advance()
}

/** Taps the feed's search field. */
fun Activity.openSearch() { findViewById<View>(R.id.vSearchField).findViewById<InputView>(R.id.vInput).etInput.performClick(); idleFor() }

/** The feed section titled [title]. */
fun Activity.section(title: String) = window.decorView.all().filterIsInstance<FeedSectionView<*, *>>()
    .first { it.findViewById<TextView>(R.id.tvSectionHeader).text == title }
