/*
 * Covers search and its results. It reaches them through category chips and a section's "Show all"
 * on the feed, and tests the filter screen's price, condition and distance, the sort dialog, and
 * the search screen before and after typing. Items are titled with the seller's name, and the
 * query is that name, so results hold only this test's items. results() runs the shared path:
 * start the app, open search, type, then open all item results.
 */
package co.teltarex.co.discover

import co.teltarex.co.Backend
import co.teltarex.co.click
import co.teltarex.co.texts
import co.teltarex.co.alerts.group
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.person
import android.view.View
import co.teltarex.co.R
import co.teltarex.co.view.GetLocationView
import co.teltarex.co.view.input.InputView
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** A category chip and a section's "show all" open the results for it. */
    @Test
    fun categoryAndShowAllOpenResults() {
        val s = person()
        s.item("Ticket ${s.name}", cat = "6")
        s.item("Kettle ${s.name}", cat = "402")
        val a = startApp()
        a.click("Tickets & events")
        // The chip's results list the item from that category and leave out the one from another.
        assertTrue(a.texts().contains("Ticket ${s.name}"))
        assertFalse(a.texts().contains("Kettle ${s.name}"))
        a.onBackPressed(); advance()
        // "Show all" of the "Just listed" section
        a.section("Just listed").findViewById<View>(R.id.bShowAll).performClick(); advance()
        // "Show all" on "Just listed" opens a Results screen holding both items, whatever their
        // category.
        assertTrue(a.texts().containsAll(listOf("Results", "Ticket ${s.name}", "Kettle ${s.name}")))
    }

    /** Price, condition and sort order from the filter screen and the sort dialog. */
    @Test
    fun filterAndSortResults() {
        val s = person()
        s.item("Vase A ${s.name}", price = 5.0)
        s.item("Vase B ${s.name}", price = 20.0, cond = 3)
        s.item("Vase C ${s.name}", price = 50.0)
        s.item("Vase D ${s.name}", price = 30.0)
        val a = results(s.name)
        a.click("Filter")
        a.findViewById<InputView>(R.id.vMinPrice).etInput.setText("10")
        a.findViewById<InputView>(R.id.vMaxPrice).etInput.setText("60")
        a.click("New")
        a.click("Show results"); advance()
        val vases = { a.texts().filter { it.startsWith("Vase") } }
        // The minimum of 10 drops A (5), and the "New" condition drops B (20). D (30) and C (50)
        // remain, with D first in the default order.
        assertEquals(listOf("Vase D ${s.name}", "Vase C ${s.name}"), vases())
        a.click("Sort"); inDialog("Price: high to low")
        // Sorting by price from high to low puts C (50) before D (30).
        assertEquals(listOf("Vase C ${s.name}", "Vase D ${s.name}"), vases())
    }

    /** A distance from a chosen place keeps the items near it. */
    @Test
    fun distanceFilter() {
        val s = person()
        s.item("Kite L ${s.name}")
        // Only Kite M is given coordinates and a place name; Kite L has none.
        s.item("Kite M ${s.name}", more = mapOf("latitude" to "53.47", "longitude" to "-2.24", "locationName" to "Manchester"))
        val a = results(s.name)
        a.click("Filter")
        val loc = a.findViewById<GetLocationView>(R.id.vLocation)
        // Typing "Manch" and advancing lets the place suggestions appear, and one of them is
        // clicked next.
        loc.findViewById<InputView>(R.id.vManualLocation).etInput.setText("Manch"); advance()
        a.click("Manchester, United Kingdom")
        // Sets the distance slider's value to 10 directly, as a drag would.
        loc.findViewById<Slider>(R.id.sbDistance).value = 10f
        a.click("Show results"); advance()
        // Only the item near the chosen place remains after filtering.
        assertEquals(listOf("Kite M ${s.name}"), a.texts().filter { it.startsWith("Kite") })
    }

    /**
     * Starts the app, searches for text, opens the full item results, and returns that activity.
     */
    private fun results(text: String) = startApp().apply { openSearch(); typeSearch(text); click("See all items for \"$text\"") }

    /** Featured items and groups before typing; items, groups and people for the text; the search kept as recent. */
    @Test
    fun searchAcrossKindsKeepsRecent() {
        val s = person()
        val b = person()
        val item = s.item("Banjo ${s.name}")
        // Before the app starts, b favourites the item and asks to join the group.
        b.call("favourite", "itemId" to item)
        val g = s.group("Club ${s.name}")
        b.call("requestJoin", "groupId" to g)
        val a = startApp()
        a.openSearch()
        // Before any typing, the search screen lists featured items and recommended groups, and
        // this seller's item and group are among them.
        assertTrue(a.texts().containsAll(listOf("Featured items", "Banjo ${s.name}", "Recommended groups", "Club ${s.name}")))
        a.typeSearch(s.name)
        // Typing the seller's name matches across kinds: the item, the group, and the seller under
        // People.
        assertTrue(a.texts().containsAll(listOf("Items", "Banjo ${s.name}", "Groups", "Club ${s.name}", "People", s.name)))
        a.click("See all items for \"${s.name}\"")
        assertTrue(a.texts().containsAll(listOf("Results for \"${s.name}\"", "Banjo ${s.name}")))
        a.onBackPressed(); advance()
        a.openSearch()
        // Reopening search shows the earlier query as a recent entry in the form "<name> in
        // Items".
        assertTrue(a.texts().contains("${s.name} in Items"))
    }
}
