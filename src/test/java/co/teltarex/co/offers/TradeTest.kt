package co.teltarex.co.offers

import co.teltarex.co.Backend
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
import co.teltarex.co.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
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
}
