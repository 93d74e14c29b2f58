package co.teltarex.co.offers

import co.teltarex.co.Backend
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
import co.teltarex.co.idleFor
import android.view.View
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.texts
import co.teltarex.co.payments.RecordingWebView
import co.teltarex.co.payments.fill
import co.teltarex.co.payments.input
import co.teltarex.co.payments.pickAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp", shadows = [RecordingWebView::class])
class TradeTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** 34: a posted trade (dispatched, delivered, complete) and a collected one (collected, complete), with their congratulation
     *  screens; a reminder opens the chat with the buyer. */
    @Test fun fulfil() {
        val s = person("Stan"); val b = person("Bev")
        val post = paidOffer(b, s, "Atlas ${s.id}", post = true)
        val pick = offer(b, s, "Stool ${s.id}").also { s.call("selling/accept", "offerId" to it) }
        val unpaid = paidOffer(b, s, "Sack ${s.id}", pay = false)
        val state = { id: String -> Backend.store.offers[id]!!.state }
        var main = launchAs(s)
        main.tab(3); main.tap("Selling"); main.tap("Accepted")
        main.tap("Mark dispatched")
        assertEquals("AcceptedDeliveryPostDispatched", state(post))
        main = launchAs(b)
        main.tab(3); main.tap("Accepted")
        main.tap("Mark delivered")
        assertEquals("AcceptedDeliveryPostDelivered", state(post))
        assertTrue(main.page().toString(), "Congratulations!" in main.page())
        main.onBackPressed(); idleFor()
        main.tap("Mark collected")
        assertEquals("AcceptedDeliveryCollectionCollected", state(pick))
        assertTrue(main.page().toString(), "Congratulations!" in main.page())
        main = launchAs(s)
        main.tab(3); main.tap("Selling"); main.tap("Accepted")
        for (id in listOf(pick, post)) {
            main.tap("Mark complete")
            assertEquals("Completed", state(id))
            assertTrue(main.page().toString(), "Congratulations!" in main.page())
            main.onBackPressed(); idleFor()
        }
        main.tap("Send reminder")
        assertEquals("Accepted", state(unpaid))
        assertEquals("ConversationFragment", main.lastFragment!!.javaClass.simpleName)
    }

    /** 35: the buyer pays an accepted offer through the buy-now flow: payments account, delivery address, new card. */
    @Test fun payAccepted() {
        val s = person("Pat"); val b = person("Pip")
        val id = paidOffer(b, s, "Easel ${s.id}", post = true, pay = false)
        val main = launchAs(b)
        main.tab(3); main.tap("Accepted")
        main.tap("Buy now")
        main.fill("First name", "Pip")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        main.click("The seller posts the item to your address.")
        main.click("Continue")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Pip Lee")
        main.click("Use this address")
        main.input(R.id.vCardNumber, "4970101122334455")
        main.input(R.id.vCardName, "Pip Lee")
        main.input(R.id.vExpiry, "1230")
        main.input(R.id.vCvc, "123")
        main.findViewById<View>(R.id.btnAddCard).performClick(); idleFor()
        RecordingWebView.answer()
        assertTrue(main.texts().containsAll(listOf("Easel ${s.id}", "Visa *4455", "£5.00")))
        main.click("Buy now")
        RecordingWebView.last?.let { RecordingWebView.answer() }
        val o = Backend.store.offers[id]!!
        assertEquals("AcceptedDeliveryPost", o.state)
        assertTrue(o.paidAt != null && "Purchase complete" in main.texts())
    }
}
