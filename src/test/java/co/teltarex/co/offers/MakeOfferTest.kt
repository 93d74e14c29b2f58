package co.teltarex.co.offers

import android.app.Activity
import android.graphics.Rect
import android.widget.TextView
import co.teltarex.co.Backend
import co.teltarex.co.discover.all
import co.teltarex.co.R
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.tab
import co.teltarex.co.click
import co.teltarex.co.discover.texts
import co.teltarex.co.idleFor
import co.teltarex.co.payments.input
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MakeOfferTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** 28: a cash and items offer on another user's item, picked and confirmed; the seller's store holds it. */
    @Test fun makeOffer() {
        val seller = person("Sue"); val me = person("Bob")
        val name = "Kettle${System.nanoTime() % 100000}"
        val itemId = seller.call("items", "name" to name, "categoryId" to "101", "conditionType" to "3", "price" to "20")!!.asJsonObject["id"].asString
        val mine = me.call("items", "name" to "Toaster", "categoryId" to "101", "conditionType" to "3", "price" to "8")!!.asJsonObject["id"].asString
        val main = launchAs(me)
        main.click(name)
        main.click("Make offer")
        main.click("Cash and items")
        main.input(R.id.vPrice, "12")
        main.click("Next")
        main.click("Toaster")
        main.click("Next")
        main.click("Send offer")
        val o = Backend.store.offers.values.single { it.itemId == itemId }
        assertEquals(listOf(mine), o.itemIds); assertEquals(12.0, o.cash, 0.0); assertEquals(me.id, o.buyerId)
    }
}
