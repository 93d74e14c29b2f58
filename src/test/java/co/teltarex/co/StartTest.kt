/*
 * Robolectric tests of app start against the stub backend, which is started once before the class.
 * The first test walks the intro into MainActivity and checks the feed section titles and the
 * bottom tab labels. The second test makes the server list only API version "99" and expects the
 * update dialog with no fragment shown. That test edits the seed shared by every test in the JVM,
 * so it puts the old versions back in finally.
 */
package co.teltarex.co

import co.teltarex.co.fragment.MainFragment
import co.teltarex.co.fragment.intro.IntroFragment
import co.teltarex.co.activity.base.BaseActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    @Test
    fun firstRunShowsTheIntroThenTheMainScreenWithTheFeedSections() {
        val intro = launchMain()
        assertTrue(intro.lastFragment is IntroFragment)
        assertNotNull(intro.window.decorView.withText(intro.getString(R.string.intro_tour_header_1)))

        intro.click(intro.getString(R.string.intro_start))
        val main = intro.followStartedActivity() as BaseActivity<*, *>
        // Waits up to idleUntil's default 10 s for the feed to load before reading the texts.
        idleUntil { main.window.decorView.withText("Just listed") != null }
        assertTrue(main.lastFragment is MainFragment)
        val texts = visibleTexts(main.window.decorView)
        assertTrue(texts.containsAll(listOf("Browse categories", "Just listed", "Popular groups", "Student deals")))
        assertTrue(texts.containsAll(listOf("Search", "Alerts", "Sell", "Trades", "Profile")))
    }

    @Test
    fun aDeprecatedApiShowsOnlyTheUpdateRequiredDialog() {
        val versions = Backend.store.seed["apiVersions"].asJsonArray
        Backend.store.seed.add("apiVersions", JsonArray().apply { add("99") })
        try {
            val main = launchMain()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertNotNull(dialog.window!!.decorView.withText(main.getString(R.string.update_dialog_button)))
            // No fragment was added, so the update dialog is the only thing on screen.
            assertNull(main.lastFragment)
        } finally {
            Backend.store.seed.add("apiVersions", versions)
        }
    }
}
