/*
 * Drives the app's home feed under Robolectric against Backend. Each test seeds data through
 * person() and its item and group helpers, starts the app, then reads visible texts or clicks by
 * label. Assertions check what the screen shows and what Backend.store recorded, such as a deal's
 * click count. Every title carries the seller's name, so tests sharing one backend can tell their
 * own items apart.
 */
package co.teltarex.co.discover

import co.teltarex.co.Backend
import co.teltarex.co.visibleTexts
import co.teltarex.co.texts
import co.teltarex.co.alerts.group
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.person
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import android.content.ClipboardManager
import android.content.Context
import co.teltarex.co.click
import org.robolectric.Shadows.shadowOf
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    companion object {
        /**
         * Reading Backend.server once before any test makes Backend's object initialise up front,
         * not partway through the first test.
         */
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** Tab 1 shows each configured section, filled from the stand-in's items, groups and deals. */
    @Test
    fun homeFeedShowsEachSection() {
        val s = person()
        s.item("Lamp ${s.name}", cat = "401")
        s.item("Algebra ${s.name}", cat = "201", price = 12.0)
        s.item("Gift ${s.name}", cat = "7", price = 0.0, more = mapOf("isFree" to "true"))
        s.group("Club ${s.name}")
        val a = startApp()
        val texts = a.texts()
        // Gives the texts of one feed section only, found by its title, so an item's presence is
        // checked per section and not anywhere on screen.
        fun section(title: String) = visibleTexts(a.section(title))
        assertTrue(texts.containsAll(listOf("Browse categories", "Electronics", "Tickets & events")))
        assertTrue(section("Just listed").containsAll(listOf("Lamp ${s.name}", "Algebra ${s.name}", "Gift ${s.name}")))
        // Only the Algebra item may appear under Textbooks; the Lamp item, seeded in another
        // category, must not.
        assertTrue(section("Textbooks").let { "Algebra ${s.name}" in it && "Lamp ${s.name}" !in it })
        assertTrue(section("Free stuff").let { "Gift ${s.name}" in it && "Algebra ${s.name}" !in it })
        assertTrue(section("Popular groups").contains("Club ${s.name}"))
        // Deal titles are checked only after the "Student deals" heading. If that heading were
        // missing, indexOf would give -1 and drop would throw, failing the test here.
        assertTrue(texts.drop(texts.indexOf("Student deals")).containsAll(listOf("20% off textbooks", "Two-for-one pizza")))
        assertTrue("Freshers' bike service" !in texts)
    }

    /** A deal from the feed shows its partner; its code is shown and copied; a deal without one opens the partner's page. */
    @Test
    fun claimDeal() {
        // Reads deal d1's clickedCount from the store on each call. Comparing the count before and
        // after opening the deal shows exactly one recorded click, e.g. 4 then 5.
        val clicks = { Backend.store.deals.first { it["id"].asString == "d1" }["clickedCount"].asInt }
        val before = clicks()
        val a = startApp()
        a.click("20% off textbooks")
        assertTrue(a.texts().containsAll(listOf("20% off textbooks", "Online", "Campus Books")))
        assertEquals(before + 1, clicks())
        a.click("Claim deal")
        assertTrue(a.texts().contains("BOOKS20"))
        a.click("Copy code")
        assertEquals("BOOKS20", (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // Closes the code view and goes back to the feed before the second deal, which has no code
        // and opens its link instead.
        a.click("Done"); a.onBackPressed(); advance()
        a.click("Two-for-one pizza"); a.click("Claim deal")
        assertEquals("https://example.com/pizza", shadowOf(a).nextStartedActivity.dataString)
    }


    /** Pulling the feed down rebuilds it with one set of category buttons. */
    @Test
    fun refreshKeepsOneSetOfCategories() {
        val a = startApp()
        // SwipeRefreshLayout has no public getter for its listener. The listener is therefore read
        // from the private mListener field and called as a pull would call it.
        val refresh = a.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(co.teltarex.co.R.id.swipeRefreshLayout)
        (refresh.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        co.teltarex.co.idleFor()
        // A refresh that added categories on top of the old ones would show "Electronics" twice,
        // so a count of exactly one means the feed was rebuilt.
        assertEquals(1, a.texts().count { it == "Electronics" })
    }
}
