/*
 * UI tests for the buy-now checkout. They cover online and cash payment, collection and postage,
 * credit codes, saved and new addresses and cards, editing the account, and an item bought by
 * someone else during the checkout. Each test lists an item with sellItem, launches a signed-in
 * buyer and clicks through the checkout by label, often after setting up an account, cards or
 * credit on the backend first. It then reads the resulting offer, item, card, address or credit
 * from the backend's store.
 */
package co.teltarex.co.payments

import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.idleFor
import co.teltarex.co.withText
import co.teltarex.co.alerts.http
import co.teltarex.co.alerts.person
import co.teltarex.co.alerts.tab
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

    /** An online-only item bought by a user with no payments account: account, delivery address, new card, pay. */
    @Test fun buyWithNewCard() {
        val name = "Lamp${System.nanoTime() % 100000}"
        // With cash = false the item can only be paid online, so the buyer needs an account and a
        // card.
        val itemId = sellItem(name, 10.0, cash = false)
        val (main, uid) = launchSignedIn()
        main.click(name)
        main.click("Buy now")
        main.checkoutNewCard("Ann", "Lee")
        assertEquals("Lee", Backend.store.accounts[uid]?.lastName)
        assertEquals("4455", Backend.store.cards.values.single { it.userId == uid }.last4)
        assertTrue(main.shows("£13.00"))
        main.buyNow()
        val offer = Backend.store.offers.values.single { it.itemId == itemId }
        // The stored total, 13.0, matches the £13.00 shown before paying.
        assertEquals(13.0, offer.total, 0.0)
        assertTrue(Backend.store.items[itemId]!!.sold)
    }

    /** Collection in person, paid in cash; no payments account needed. */
    @Test fun collectAndPayCash() {
        val name = "Chair${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 20.0)
        val (main, _) = launchSignedIn()
        main.click(name)
        main.click("Buy now")
        main.click("Collection")
        main.click("Continue")
        main.click("Cash")
        main.click("Continue")
        assertTrue(main.shows("£20.00"))
        main.buyNow()
        val offer = Backend.store.offers.values.single { it.itemId == itemId }
        // A cash sale for collection is accepted with no payment time recorded.
        assertEquals("AcceptedDeliveryCollection" to null, offer.state to offer.paidAt)
        assertTrue(main.shows("Done"))
    }

    /** Paid in full with a credit code; the credit is used up by the price. */
    @Test fun payWithCredit() {
        val name = "Desk${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 4.0, postage = null)
        val login = person("buyer")
        account(login.token); login.call("paperclipCredit/WELCOME5/redeem")
        val (main, uid) = launchSignedIn(login)
        main.click(name)
        main.click("Buy now")
        main.click("Use credit")
        main.click("£5.00")
        main.click("Use credit")
        main.click("Continue")
        main.buyNow()
        // The £5 credit pays the £4 item, which has no postage, and leaves 1.0.
        assertEquals(1.0, Backend.store.credits.values.single { it.userId == uid }.value, 0.0)
        assertTrue(Backend.store.offers.values.single { it.itemId == itemId }.paidAt != null)
    }

    /** A saved address and a saved card; from the checkout a new address is added and picked before paying. */
    @Test fun savedAddressEditedFromCheckout() {
        val name = "Lamp${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 10.0, cash = false)
        val login = person("buyer")
        account(login.token); newCard(login.token, "4970101122334455")
        // A saved address is created directly on the backend before the app starts.
        http("deliveryAddresses", login.token, form(address("Ann Lee")))
        val (main, uid) = launchSignedIn(login)
        main.click(name)
        main.click("Buy now")
        main.click("The seller posts the item to your address.")
        main.click("Continue")
        main.click("Next")
        main.click("Use this card")
        assertTrue(main.shows("Ann Lee"))
        // Tapping the address row at the checkout opens the choice of addresses.
        main.findViewById<android.view.View>(R.id.vAddressEntity).performClick(); idleFor()
        main.click("Add new address")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Bob Roe")
        main.click("Use this address")
        main.click("Bob Roe")
        main.click("Next")
        assertTrue(main.shows("Bob Roe"))
        main.buyNow()
        val bob = Backend.store.addresses.values.single { it.userId == uid && it.fullName == "Bob Roe" }
        // The offer must carry the id of the newly added address, not Ann Lee's.
        assertEquals(bob.id, Backend.store.offers.values.single { it.itemId == itemId }.deliveryAddressId)
    }

    /** The payments account's details edited from the wallet setup tab. */
    @Test fun editAccount() {
        val login = person("buyer")
        account(login.token)
        val (main, uid) = launchSignedIn(login)
        main.openWallet()
        main.click("Wallet setup")
        main.findViewById<android.view.View>(R.id.vSectionPersonalInfo).findViewById<android.view.View>(R.id.btnEdit).performClick(); idleFor()
        main.fill("Last name", "")
        // With the last name emptied, Save is disabled.
        assertTrue(!main.window.decorView.withText("Save")!!.isEnabled)
        main.fill("Last name", "Park")
        main.click("Save")
        // Only the last name changes; the first name stays Ann.
        assertEquals("Park" to "Ann", Backend.store.accounts[uid]!!.lastName to Backend.store.accounts[uid]!!.firstName)
        assertTrue(co.teltarex.co.visibleTexts(main.window.decorView).any { it.startsWith("Ann Park\n") })
    }

    /** Collection and cash changed from the checkout to delivery to a saved address and a saved card. */
    @Test fun editMethodsFromCheckout() {
        val name = "Sofa${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 20.0)
        val login = person("buyer")
        account(login.token); newCard(login.token, "4970101122334455"); http("deliveryAddresses", login.token, form(address("Ann Lee")))
        val (main, uid) = launchSignedIn(login)
        main.click(name)
        main.click("Buy now")
        main.click("Collection")
        main.click("Continue")
        main.click("Cash")
        main.click("Continue")
        // The edit icons in the address and payment headers reopen those steps, so collection and
        // cash can be switched to postage and a card.
        main.findViewById<android.view.View>(R.id.vAddressHeader).findViewById<android.view.View>(R.id.ivEdit).performClick(); idleFor()
        main.click("The seller posts the item to your address.")
        main.click("Continue")
        main.click("Next")
        main.findViewById<android.view.View>(R.id.vPaymentHeader).findViewById<android.view.View>(R.id.ivEdit).performClick(); idleFor()
        main.click("Online payment")
        main.click("Continue")
        main.click("Use this card")
        assertTrue(main.shows("£23.00"))
        main.buyNow()
        val offer = Backend.store.offers.values.single { it.itemId == itemId }
        // Switching to postage and a card gives a total of 23.0, matching the £23.00 shown, a post
        // state and a recorded payment.
        assertEquals(listOf(23.0, "AcceptedDeliveryPost", true), listOf(offer.total, offer.state, offer.paidAt != null))
    }

    /** An item bought by someone else while at the checkout: the server's error shows and nothing is bought twice. */
    @Test fun boughtMeanwhile() {
        val name = "Rug${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 4.0, postage = null)
        val (main, _) = launchSignedIn()
        main.click(name)
        main.click("Buy now")
        main.click("Cash")
        main.click("Continue")
        // Another buyer pays for the item while this checkout is open, so the app's purchase gets
        // the server's error and no second offer is made.
        buyWithCredit(itemId)
        main.buyNow()
        assertEquals("This item has already been bought.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(1, Backend.store.offers.values.count { it.itemId == itemId })
    }

    /** The seller sees the sale paid online in their alerts, which open the item. */
    @Test fun sellerSeesSale() {
        val seller = person("seller")
        val name = "Stool${System.nanoTime() % 100000}"
        buyWithCredit(sellItem(name, 4.0, postage = null, seller = seller))
        val (main, _) = launchSignedIn(seller)
        (main as co.teltarex.co.activity.MainActivity).tab(1)
        main.click("You received the payment for $name. Arrange the collection.")
        assertTrue(main.shows(name))
    }

    /** The card changed and credit added from the checkout's payment row. */
    @Test fun editPaymentFromCheckout() {
        val name = "Shelf${System.nanoTime() % 100000}"
        val itemId = sellItem(name, 10.0, cash = false, postage = null)
        val login = person("buyer")
        account(login.token); newCard(login.token, "4970101122334455"); newCard(login.token, "5500000000000004")
        login.call("paperclipCredit/WELCOME5/redeem")
        val (main, uid) = launchSignedIn(login)
        main.click(name)
        main.click("Buy now")
        main.click("Use this card")
        main.findViewById<android.view.View>(R.id.vPayment).performClick(); idleFor()
        // The second card, whose number ends 0004, is picked from the payment row.
        main.click("MASTERCARD *0004")
        main.click("Use credit")
        main.click("£5.00")
        main.click("Use credit")
        main.click("Use this card")
        assertTrue(main.shows("MASTERCARD *0004") && main.shows("£5.00"))
        main.buyNow()
        // All £5 of credit goes toward the £10 item, leaving 0.0, and the card pays the rest.
        assertEquals(0.0, Backend.store.credits.values.single { it.userId == uid }.value, 0.0)
        assertTrue(Backend.store.offers.values.single { it.itemId == itemId }.paidAt != null)
    }
}
