/*
 * UI tests for the actions on rows of the trades tab: seeing all offers on an item, accepting,
 * declining, withdrawing, deleting, reviewing and opening a dispute. Each test prepares offers
 * directly on the backend through the people's calls, launches the app as one of them and taps
 * through pages by text. It then checks the offer's fields in the backend's store or the texts on
 * the page.
 */
package co.teltarex.co.offers

import android.view.View
import android.widget.EditText
import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.all
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
import co.teltarex.co.idleFor
import co.teltarex.co.payments.dialogTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class OfferActionsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** From a row on Selling → Offers, all offers on that item; each row's header counts what its View all lists. */
    @Test fun offersOnItem() {
        val me = person("Oli"); val a = person("Amy"); val b = person("Abe")
        val item = me.item("Bike ${me.id}", price = 50.0, cond = 3)
        // Amy's first offer of £30 is declined at once, using the id that offers/make returns. Two
        // offers, of £41 and £43, stay active, so both headers show "2" and the View all page
        // lists £41 and £43 but not £30.
        me.call("selling/decline", "offerId" to a.call("offers/make", "to" to item, "cash" to "30")!!.asString)
        a.call("offers/make", "to" to item, "cash" to "41"); b.call("offers/make", "to" to item, "cash" to "43")
        val main = launchAs(me)
        main.tab(3); main.tap("Selling"); main.tap("Offers")
        assertEquals(listOf("2", "2"), main.headerCounts())
        main.tap("View all")
        assertEquals("TradingOffersOnItemFragment", main.lastFragment!!.javaClass.simpleName)
        assertTrue(main.page().toString(), main.page().containsAll(listOf("Bike ${me.id}", "£41.00", "£43.00")) && "£30.00" !in main.page())
        val buyer = launchAs(a)
        buyer.tab(3); buyer.tap("Declined")
        // Amy's declined £30 offer is the one counted on her Declined page.
        assertEquals(listOf("1"), buyer.headerCounts())
    }

    /**
     * Walks every view under the innermost shown page and keeps the lblHeaderCount views that are
     * shown, reading their texts in traversal order.
     */
    private fun co.teltarex.co.activity.base.BaseActivity<*, *>.headerCounts() =
        shown().first().all().filter { it.id == R.id.lblHeaderCount && it.isShown }.map { (it as android.widget.TextView).text.toString() }.toList()

    /** The seller declines one offer and accepts another; the buyer finds them under Declined and Accepted. */
    @Test fun acceptDecline() {
        val me = person("Ada"); val b = person("Bo")
        // Both offers are Bo's, on two new items of mine; keep is the Globe offer and drop is the
        // Clock offer.
        val (keep, drop) = offer(b, me, "Globe ${me.id}") to offer(b, me, "Clock ${me.id}")
        val main = launchAs(me)
        main.tab(3); main.tap("Selling"); main.tap("Offers")
        // tap clicks the first matching view, so these checks expect the Clock row's Decline to
        // come first and the Globe row's Accept to be the first one left.
        main.tap("Decline")
        assertEquals("Declined", Backend.store.offers[drop]!!.state)
        main.tap("Accept")
        assertEquals("AcceptedDeliveryCollection", Backend.store.offers[keep]!!.state)
        val buyer = launchAs(b)
        buyer.tab(3); buyer.tap("Accepted")
        assertTrue(buyer.page().toString(), "Globe ${me.id}" in buyer.page())
        buyer.tap("Declined")
        assertTrue(buyer.page().toString(), "Clock ${me.id}" in buyer.page())
    }

    /** The buyer withdraws an active offer and deletes a declined one from the row menu. */
    @Test fun withdrawRetract() {
        val me = person("Wes"); val s = person("Sam")
        val active = offer(me, s, "Cup ${me.id}")
        val declined = offer(me, s, "Pan ${me.id}").also { s.call("selling/decline", "offerId" to it) }
        val main = launchAs(me)
        main.tab(3)
        // The edit button in the first shown page's header opens the row menu; idleFor lets the
        // dialog appear before inDialog picks an option.
        main.shown().first().findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
        inDialog("Withdraw offer")
        assertTrue(Backend.store.offers[active]!!.deleted)
        main.tap("Declined")
        main.shown().first().findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
        inDialog("Delete offer")
        assertTrue(Backend.store.offers[declined]!!.deleted)
    }

    /** After a completed trade the buyer reviews the seller; the review shows on the seller's profile. */
    @Test fun review() {
        val me = person("Rae"); val s = person("Sy")
        val id = offer(me, s, "Fan ${me.id}")
        // The trade is driven to completion on the backend: the seller accepts, the buyer collects
        // and the seller completes.
        s.call("selling/accept", "offerId" to id); me.call("offers/$id/collect"); s.call("offers/$id/complete")
        val main = launchAs(me)
        main.tab(3); main.tap("Completed")
        main.tap("Leave review")
        main.shown().first().findViewById<View>(R.id.vInput).findViewById<EditText>(R.id.etInput).setText("Smooth trade")
        main.tap("Send review")
        val r = Backend.store.reviews.single { it.offerId == id }
        // The review is stored against the seller's id with the text entered and a rating of 5,
        // though this flow sets no rating.
        assertEquals(listOf(s.id, "Smooth trade", 5), listOf(r.userId, r.text, r.rating))
        assertTrue(main.page().toString(), "Reviewed" in main.page())
        // The seller's profile link shows "@" followed by the seller's nickname from the store.
        main.tap("@" + Backend.store.users[s.id]!!.nickname); main.tap("Reviews")
        assertTrue(main.page().toString(), "Smooth trade" in main.page())
    }

    /** The buyer of a paid trade opens a dispute from the row's problem link. */
    @Test fun dispute() {
        val me = person("Dee"); val s = person("Dan")
        // With paidOffer's defaults the trade is for collection and is paid with credit.
        val id = paidOffer(me, s, "Radio ${me.id}")
        val main = launchAs(me)
        main.tab(3); main.tap("Accepted")
        main.tap("Problem with this trade?")
        main.shown().first().findViewById<View>(R.id.vTextInput).findViewById<EditText>(R.id.etInput).setText("It is broken")
        main.tap("Open dispute")
        assertEquals("It is broken", Backend.store.offers[id]!!.disputeText)
        assertTrue(dialogTexts().toString(), "Dispute opened" in dialogTexts())
    }
}
