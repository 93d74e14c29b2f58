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
        main.screen("feed")
        main.click(name)
        main.screen("item")
        main.click("Buy now")
        main.screen("buy")
        main.fill("First name", "Ann")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        main.screen("delivery")
        main.click("The seller posts the item to your address.")
        main.click("Continue")
        main.screen("address")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.screen("picked")
        main.fill("Name of the recipient", "Ann Lee")
        main.screen("full address")
        main.click("Use this address")
        main.screen("payment")
        main.input(R.id.vCardNumber, "4970101122334455")
        main.input(R.id.vCardName, "Ann Lee")
        main.input(R.id.vExpiry, "1230")
        main.input(R.id.vCvc, "123")
        main.findViewById<android.view.View>(R.id.btnAddCard).performClick(); idleFor()
        RecordingWebView.answer()
        main.screen("checkout")
        assertEquals("Lee", Backend.store.accounts[uid]?.lastName)
        assertEquals("4455", Backend.store.cards.values.single { it.userId == uid }.last4)
        assertTrue(main.shows("Delivery address"))
    }
}
