/*
 * UI tests for the lists of the trades tab. Each state has its own Buying or Selling page, with a
 * count beside each tab label. Offers are put into each state on the backend, then the app is
 * launched and the pages are read as lists of texts. The last test switches payments off in the
 * backend's seed for a while, to check which pages go away.
 */
package co.teltarex.co.offers

import android.app.Activity
import android.graphics.Rect
import android.widget.TextView
import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.tab
import co.teltarex.co.click
import co.teltarex.co.texts
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.visibleTexts
import android.view.View
import co.teltarex.co.idleFor
import co.teltarex.co.payments.input
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class TradesTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** My offers by state on the trades tab's Buying pages, with their counts. */
    @Test fun buyingList() {
        val me = person("Bea"); val s = person("Sid")
        // Each item name ends with the user's id, so the test finds only its own rows; "Won",
        // "Lost" and "Done" are meant for the Accepted, Declined and Completed pages.
        val (active, accepted, declined, done) = listOf("Active", "Won", "Lost", "Done").map { "$it ${me.id}" }
        offer(me, s, active); offer(me, s, declined).also { s.call("selling/decline", "offerId" to it) }
        offer(me, s, accepted).also { s.call("selling/accept", "offerId" to it) }
        offer(me, s, done).also { s.call("selling/accept", "offerId" to it); me.call("offers/$it/collect"); s.call("offers/$it/complete") }
        val main = launchAs(me)
        main.tab(3)
        // Starting from "Active", each tab label is followed by its count.
        assertEquals(listOf("Active", "1", "Accepted", "1", "Declined", "1", "Completed", "1"), main.texts().dropWhile { it != "Active" }.take(8))
        assertTrue(main.page().toString(), active in main.page() && "Waiting for an answer" in main.page())
        for ((tab, name) in listOf("Accepted" to accepted, "Declined" to declined, "Completed" to done)) {
            main.tap(tab)
            assertTrue(main.page().toString(), name in main.page() && active !in main.page())
        }
    }

    /** My items and the offers on them on the Selling pages, with counts; an item marked sold from its menu. */
    @Test fun sellingList() {
        val me = person("Sal"); val b = person("Ben")
        val (offered, accepted, declined, sold) = listOf("Desk", "Lamp", "Vase", "Sofa").map { "$it ${me.id}" }
        offer(b, me, offered); offer(b, me, declined).also { me.call("selling/decline", "offerId" to it) }
        offer(b, me, accepted).also { me.call("selling/accept", "offerId" to it) }
        offer(b, me, sold).also { me.call("selling/accept", "offerId" to it); b.call("offers/$it/collect"); me.call("offers/$it/complete") }
        val chair = me.item("Chair ${me.id}", cond = 3)
        val main = launchAs(me)
        main.tab(3); main.tap("Selling")
        // shown() lists views innermost first, so index 1 is the Selling pager whose tabs carry
        // the counts. Items counts 3, namely Chair, Desk and Vase, because the accepted Lamp and
        // the sold Sofa are not counted there.
        assertEquals(listOf("Items", "3", "Offers", "1", "Accepted", "1", "Declined", "1", "Sold", "1"), visibleTexts(main.shown()[1]).take(10))
        assertTrue(main.page().toString(), main.page().containsAll(listOf("Chair ${me.id}", offered, declined)))
        for ((tab, name) in listOf("Offers" to offered, "Accepted" to accepted, "Declined" to declined, "Sold" to sold)) {
            main.tap(tab)
            assertTrue(main.page().toString(), name in main.page() && "Chair ${me.id}" !in main.page())
        }
        main.tap("Items")
        main.shown().first().findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
        // Marking sold takes two dialog choices, the menu option and then the confirmation.
        inDialog("Mark as sold"); inDialog("Confirm")
        assertTrue(Backend.store.items[chair]!!.markedSold)
    }


    /** Without payments, Buying has no Completed page and Selling no Sold page; the counts still come. */
    @Test fun withoutPayments() {
        // This is the seed object the backend serves, changed in place. The offers are made before
        // payments are turned off.
        val payments = Backend.store.seed["features"].asJsonObject["payments"].asJsonObject
        val me = person("Pia"); val s = person("Sam")
        offer(me, s, "Clock ${me.id}"); offer(s, me, "Rug ${me.id}")
        payments.addProperty("enabled", false)
        try {
            val main = launchAs(me)
            main.tab(3)
            // Only Clock, my own offer, is active; on Selling, Rug is both the one item and the
            // one offer.
            assertEquals(listOf("Active", "1", "Accepted", "0", "Declined", "0"), main.texts().dropWhile { it != "Active" }.take(6))
            main.tap("Selling")
            assertEquals(listOf("Items", "1", "Offers", "1", "Accepted", "0", "Declined", "0"), visibleTexts(main.shown()[1]).take(8))
        } finally {
            // The finally block turns payments back on, so the other tests on the shared backend
            // still see them.
            payments.addProperty("enabled", true)
        }
    }
}
