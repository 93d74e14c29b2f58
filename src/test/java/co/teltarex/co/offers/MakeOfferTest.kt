/*
 * UI tests for making an offer on another user's item. Each test creates a seller and a buyer on
 * the shared backend, launches the app as the buyer and clicks through the screens by their
 * labels. It then checks the offer in the backend's store, the latest toast and the fragment on
 * top.
 */
package co.teltarex.co.offers

import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
import co.teltarex.co.click
import co.teltarex.co.payments.input
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MakeOfferTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** A cash and items offer on another user's item, picked and confirmed; the seller's store holds it. */
    @Test fun makeOffer() {
        val seller = person("Sue"); val me = person("Bob")
        // The suffix keeps the item's name unique on the shared backend, so click(name) finds only
        // this test's item; for example, a nanoTime of 123456789 gives 56789 and "Kettle56789".
        val name = "Kettle${System.nanoTime() % 100000}"
        val itemId = seller.item(name, price = 20.0, cond = 3)
        val mine = me.item("Toaster", price = 8.0, cond = 3)
        val main = launchAs(me)
        main.click(name)
        main.click("Make offer")
        main.click("Cash and items")
        main.input(R.id.vPrice, "12")
        main.click("Next")
        main.click("Toaster")
        main.click("Next")
        main.click("Send offer")
        // single fails unless exactly one offer exists for this item.
        val o = Backend.store.offers.values.single { it.itemId == itemId }
        assertEquals(listOf(mine), o.itemIds); assertEquals(12.0, o.cash, 0.0); assertEquals(me.id, o.buyerId)
        assertEquals("Offer sent", ShadowToast.getTextOfLatestToast())
        assertEquals("ItemDetailFragment", main.lastFragment!!.javaClass.simpleName)
        // A fresh launch opens tab 3. The pair check needs "Total" followed directly by "£20.00",
        // which is the £12 cash plus the £8 toaster.
        val trades = launchAs(me).apply { tab(3) }
        assertTrue(trades.page().toString(), ("Total" to "£20.00") in trades.page().zipWithNext())
    }

    /** A swap offer on an item I have meanwhile made an offer on (from another device) shows the server's error and stays. */
    @Test fun offerAlreadyMade() {
        val seller = person("Sol"); val me = person("Mo")
        val name = "Mirror${System.nanoTime() % 100000}"
        val itemId = seller.item(name, price = 20.0, cond = 3)
        me.item("Rug", price = 8.0, cond = 3)
        val main = launchAs(me)
        main.click(name)
        main.click("Make offer")
        main.click("Swap items")
        main.click("Rug")
        main.click("Next")
        // The offer is made straight on the backend after Next and before Send, so the app's own
        // send meets the server's check for an offer that already exists.
        me.call("offers/make", "to" to itemId, "cash" to "3")
        main.click("Send offer")
        assertEquals("You have already made an offer on this item.", ShadowToast.getTextOfLatestToast())
        // The app's failed send adds no second offer, and the confirm screen stays on top.
        assertEquals(1, Backend.store.offers.values.count { it.itemId == itemId })
        assertEquals("MakeOfferConfirmFragment", main.lastFragment!!.javaClass.simpleName)
    }


    /** The cash changed on the confirm screen is the cash offered. */
    @Test fun cashChangedOnConfirm() {
        val seller = person("Sid"); val me = person("Meg")
        val name = "Lamp${System.nanoTime() % 100000}"
        val itemId = seller.item(name, price = 20.0, cond = 3)
        val main = launchAs(me)
        main.click(name)
        main.click("Make offer")
        main.click("Cash offer")
        main.input(R.id.vPrice, "12")
        main.click("Next")
        // The confirm screen has its own vPrice field. Overwriting 12 with 15 there must change
        // the cash that is sent.
        main.input(R.id.vPrice, "15")
        main.click("Send offer")
        assertEquals(15.0, Backend.store.offers.values.single { it.itemId == itemId }.cash, 0.0)
    }
}
