/*
 * UI tests that take accepted offers through fulfilment and payment. They switch between the
 * seller's and the buyer's sessions with launchAs and check the offer's state string in the
 * backend's store after each action. The offers are set up on the backend with offer and
 * paidOffer, and the checkout screens are driven with the shared payment helpers.
 */
package co.teltarex.co.offers

import co.teltarex.co.Backend
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
import co.teltarex.co.idleFor
import co.teltarex.co.click
import co.teltarex.co.texts
import co.teltarex.co.payments.RecordingWebView
import co.teltarex.co.payments.account
import co.teltarex.co.payments.buyNow
import co.teltarex.co.payments.checkoutNewCard
import co.teltarex.co.payments.newCard
import org.robolectric.shadows.ShadowToast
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

    /** A posted trade (dispatched, delivered, complete) and a collected one (collected, complete), with their congratulation
     *  screens; a reminder opens the chat with the buyer. */
    @Test fun fulfil() {
        val s = person("Stan"); val b = person("Bev")
        // There are three trades. One is paid and to be posted. One is a cash offer that was
        // accepted, for collection. The last is on an online-paid item, accepted but left unpaid.
        val post = paidOffer(b, s, "Atlas ${s.id}", post = true)
        val pick = offer(b, s, "Stool ${s.id}").also { s.call("selling/accept", "offerId" to it) }
        val unpaid = paidOffer(b, s, "Sack ${s.id}", pay = false)
        // The lambda reads the store again on each call, so each check sees the state left by the
        // latest tap.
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
        // Going back leaves the congratulation screen, and idleFor lets the list settle before the
        // next tap.
        main.onBackPressed(); idleFor()
        main.tap("Mark collected")
        assertEquals("AcceptedDeliveryCollectionCollected", state(pick))
        assertTrue(main.page().toString(), "Congratulations!" in main.page())
        main = launchAs(s)
        main.tab(3); main.tap("Selling"); main.tap("Accepted")
        // Each pass taps the first "Mark complete" shown, so the test expects the collected trade
        // to come before the posted one.
        for (id in listOf(pick, post)) {
            main.tap("Mark complete")
            assertEquals("Completed", state(id))
            assertTrue(main.page().toString(), "Congratulations!" in main.page())
            main.onBackPressed(); idleFor()
        }
        // A reminder leaves the unpaid trade in Accepted and opens a conversation.
        main.tap("Send reminder")
        assertEquals("Accepted", state(unpaid))
        assertEquals("ConversationFragment", main.lastFragment!!.javaClass.simpleName)
    }

    /** The buyer pays an accepted offer through the buy-now flow: payments account, delivery address, new card. */
    @Test fun payAccepted() {
        val s = person("Pat"); val b = person("Pip")
        val id = paidOffer(b, s, "Easel ${s.id}", post = true, pay = false)
        val main = launchAs(b)
        main.tab(3); main.tap("Accepted")
        main.tap("Buy now")
        main.checkoutNewCard("Pip", "Lee")
        // The order shows the item, the new card ending 4455 and the £5 offer.
        assertTrue(main.texts().containsAll(listOf("Easel ${s.id}", "Visa *4455", "£5.00")))
        main.buyNow()
        val o = Backend.store.offers[id]!!
        assertEquals("AcceptedDeliveryPost", o.state)
        assertTrue(o.paidAt != null && "Purchase complete" in main.texts())
    }

    /** A payment that fails (the card was removed on another device) shows "Pay again", which pays with the card left. */
    @Test fun retryFailedPayment() {
        val s = person("Ray"); val b = person("Rae")
        val id = paidOffer(b, s, "Lute ${s.id}", pay = false)
        // The buyer has two cards. The default one is deleted after it is chosen and before
        // paying, so the first payment fails and "Pay again" goes on with the card that is left.
        account(b.token); newCard(b.token, "5500000000000004"); newCard(b.token, "4970101122334455")
        val main = launchAs(b)
        main.tab(3); main.tap("Accepted")
        main.tap("Buy now")
        main.click("Use this card")
        b.call("paymentCards/${Backend.store.cards.values.single { it.userId == b.id && it.isDefault }.id}/delete")
        main.buyNow()
        assertEquals("This card is not active.", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.store.offers[id]!!.lastPaymentFailed)
        main.onBackPressed(); idleFor(); inDialog("Leave")
        assertTrue(main.page().toString(), "Accepted: the payment failed" in main.page())
        main.tap("Pay again")
        main.click("Use this card")
        main.buyNow()
        val o = Backend.store.offers[id]!!
        // paidOffer's post defaults to false, so the paid trade moves to collection, and the
        // failed-payment flag is cleared.
        assertEquals(listOf("AcceptedDeliveryCollection", false, true, true),
            listOf(o.state, o.lastPaymentFailed, o.paidAt != null, "Purchase complete" in main.texts()))
    }
}
