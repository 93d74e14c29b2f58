package co.teltarex.co.payments

import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.idleFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [RecordingWebView::class])
class BuyNowTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** 38, 39, 40: an online-only item bought by a user with no payments account: account, delivery address, new card, pay. */
    @Test fun buyWithNewCard() {
        val name = "Lamp${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 10.0, cash = false)
        val (main, uid) = launchSignedIn()
        main.click(name)
        main.click("Buy now")
        main.fill("First name", "Ann")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        main.click("The seller posts the item to your address.")
        main.click("Continue")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Ann Lee")
        main.click("Use this address")
        main.input(R.id.vCardNumber, "4970101122334455")
        main.input(R.id.vCardName, "Ann Lee")
        main.input(R.id.vExpiry, "1230")
        main.input(R.id.vCvc, "123")
        main.findViewById<android.view.View>(R.id.btnAddCard).performClick(); idleFor()
        RecordingWebView.answer()
        assertEquals("Lee", Backend.store.accounts[uid]?.lastName)
        assertEquals("4455", Backend.store.cards.values.single { it.userId == uid }.last4)
        assertTrue(main.shows("£13.00"))
        main.click("Buy now")
        RecordingWebView.last?.let { RecordingWebView.answer() }
        val offer = Backend.store.offers.values.single { it.itemId == itemId }
        assertEquals(13.0, offer.total, 0.0)
        assertTrue(Backend.store.items[itemId]!!.sold)
    }
}
