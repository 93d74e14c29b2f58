/*
 * Drives the wallet screens of the signed-in app under Robolectric and checks each result in
 * Backend.store as well as on screen. Each test launches the app as a person through
 * launchSignedIn and opens the wallet with openWallet. It then fills fields by hint, fills input
 * views by id and closes dialogs through inDialog. Server data a test needs (payments account,
 * bank account, cards, addresses, sold items) is made first through http calls as that person,
 * before launch. RecordingWebView is the WebView shadow, so the card tests can hand the card check
 * its answer. Steps run strictly in order, since each click acts on the screen the previous one
 * left showing.
 */
package co.teltarex.co.payments

import co.teltarex.co.Backend
import android.view.View
import android.widget.EditText
import co.teltarex.co.click
import co.teltarex.co.alerts.http
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.person
import co.teltarex.co.idleFor
import co.teltarex.co.withText
import org.junit.Assert.assertFalse
import co.teltarex.co.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [RecordingWebView::class])
class WalletTest {
    /**
     * Reads Backend.server once before any test of the class; the value is dropped, only the read
     * is wanted.
     */
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** An unknown code shows the server's error; a good one adds its credit to the balance screen. */
    @Test fun redeemCredit() {
        // uid picks this user's records out of Backend.store, which also holds other tests' users.
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.fill("Enter a credit code", "NOPE99")
        main.click("Redeem")
        // dialogTexts is empty when no dialog shows, so this fails unless the refused code left a
        // dialog open.
        assertTrue(dialogTexts().contains("Code not redeemed"))
        inDialog("OK")
        main.fill("Enter a credit code", "WELCOME5")
        main.click("Redeem")
        inDialog("OK")
        // single fails on zero or several credits, so this also proves the refused code added
        // none; delta 0.0 demands exactly 5.0.
        assertEquals(5.0, Backend.store.credits.values.single { it.userId == uid }.value, 0.0)
        assertTrue(main.shows("£5.00"))
    }

    /** Personal details, then the bank account, from the wallet setup tab. */
    @Test fun setupAccountAndBank() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Wallet setup")
        main.click("Add details")
        main.fill("First name", "Ann")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        // The personal details must be stored under uid before the bank step; a missing account
        // gives null and fails the check.
        assertEquals("Lee", Backend.store.accounts[uid]?.lastName)
        main.click("Add bank account")
        main.fill("Name of the recipient", "Ann Lee")
        main.fill("House number and street", "1 Gower Street")
        main.fill("City or town", "London")
        main.fill("Postcode", "WC1E 6BT")
        main.fill("County", "Greater London")
        // Sort code and account number are input views, so input reaches their etInput by id
        // rather than by hint.
        main.input(R.id.vSortCode, "123456")
        main.input(R.id.vAccountNumber, "12345678")
        main.click("Save")
        assertEquals("12345678", Backend.store.banks[uid]?.accountNumber)
    }

    /** An address added by postcode lookup. */
    @Test fun addresses() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Addresses")
        main.click("Add address")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Ann Lee")
        main.click("Save address")
        // single: exactly one address for this user after one Save.
        assertEquals("Ann Lee", Backend.store.addresses.values.single { it.userId == uid }.fullName)
    }

    /** Without a payments account the cards tab asks for one first, then a card is added. */
    @Test fun cards() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Cards")
        // With no payments account, Add card leads to the personal details form first, then the
        // card form.
        main.click("Add card")
        main.fill("First name", "Ann")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        main.input(R.id.vCardNumber, "4970101122334455")
        main.input(R.id.vCardName, "Ann Lee")
        main.input(R.id.vExpiry, "1230")
        main.input(R.id.vCvc, "123")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Ann Lee")
        // After the button press, the card check waits on a script callback; answer feeds it "{}"
        // because Robolectric runs no JavaScript.
        main.findViewById<android.view.View>(R.id.btnAddCard).performClick(); co.teltarex.co.idleFor()
        RecordingWebView.answer()
        // last4 comes from the typed number: 4970101122334455 ends in 4455.
        assertEquals("4455", Backend.store.cards.values.single { it.userId == uid }.last4)
    }

    /** A seller's released sale shown as the balance and withdrawn to the bank account. */
    @Test fun withdraw() {
        val seller = person("seller")
        // The seller gets a payments account and a bank account before launch, so Withdraw has a
        // target.
        account(seller.token); http("bankAccounts", seller.token, form(address("Ann Lee") + mapOf("sortCode" to "123456", "accountNumber" to "12345678")))
        // No postage; complete = true collects and completes the offer, so the sale is released.
        buyWithCredit(sellItem("Mug", 4.0, postage = null, seller = seller), complete = true)
        val (main, uid) = launchSignedIn(seller)
        main.openWallet()
        // The 4.0 sale is expected to appear in the balance as 3.80.
        assertTrue(main.shows("3.80"))
        main.click("Withdraw")
        val next = main.window.decorView.withText("Withdraw now")!!
        // Climbs from the Withdraw now view through its parents to the first one holding vPrice,
        // then takes that view's etInput as the amount field.
        val amount = generateSequence(next) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.vPrice) }.findViewById<EditText>(R.id.etInput)
        amount.setText("3.81"); idleFor(300)
        // 3.81 is one penny above the 3.80 balance, so the button must be disabled.
        assertFalse(next.isEnabled)
        amount.setText("3.80"); idleFor(300)
        main.click("Withdraw now")
        inDialog("Okay")
        // The withdrawal is stored as a negative value of the amount withdrawn.
        assertEquals(-3.8, Backend.store.txns.single { it.userId == uid && it.type == "Withdrawal" }.value, 0.0)
        assertTrue(main.shows("£0.00"))
    }

    /** A pending sale in the history's pending payments; its row opens seller protection and the item. */
    @Test fun history() {
        val seller = person("seller")
        // nanoTime mod 100000 (0 to 99999) makes the name unlikely to repeat, so shows(name) finds
        // this test's item.
        val name = "Kettle${System.nanoTime() % 100000}"
        // complete is false, so the sale stays pending.
        buyWithCredit(sellItem(name, 4.0, postage = null, seller = seller))
        val (main, _) = launchSignedIn(seller)
        main.openWallet()
        main.click("Transactions")
        main.click("View")
        assertTrue(main.shows("£3.80"))
        // If no view reads Fee, the sequence starts from null and is empty, and firstNotNullOf
        // throws.
        generateSequence(main.window.decorView.withText("Fee")) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.ivInfo) }.performClick(); idleFor()
        assertTrue(main.shows("Seller protection"))
        // Back leaves seller protection so View trade is on screen.
        main.onBackPressed(); idleFor()
        main.click("View trade")
        assertTrue(main.shows(name))
    }

    /** The other address made default, edited, then deleted. */
    @Test fun manageAddresses() {
        val login = person("buyer")
        // Two addresses are made before launch, so the list already shows both rows.
        listOf("Ann Lee", "Bob Roe").forEach { http("deliveryAddresses", login.token, form(address(it))) }
        val (main, uid) = launchSignedIn(login)
        // A lambda, so each call re-reads the store after the latest step.
        val mine = { Backend.store.addresses.values.filter { it.userId == uid } }
        main.openWallet()
        main.click("Addresses")
        main.rowMenu("Bob Roe", R.id.ivThreeDots, "Make default")
        assertEquals("Bob Roe", mine().single { it.isDefault }.fullName)
        main.rowMenu("Ann Lee", R.id.ivThreeDots, "Edit")
        main.fill("Name of the recipient", "Ann Park")
        main.click("Save address")
        // Sorted, so the store's order does not matter.
        assertEquals(listOf("Ann Park", "Bob Roe"), mine().map { it.fullName }.sorted())
        // rowMenu matches with contains, so "Ann" finds the row now reading "Ann Park".
        main.rowMenu("Ann", R.id.ivThreeDots, "Delete")
        inDialog("Delete")
        assertEquals(listOf("Bob Roe"), mine().map { it.fullName })
    }

    /** The other card made default, then deleted. */
    @Test fun manageCards() {
        // The cards are registered without the UI, through the same calls the card form makes.
        val login = person("buyer")
        account(login.token)
        newCard(login.token, "4970101122334455"); newCard(login.token, "5500000000000004")
        val (main, uid) = launchSignedIn(login)
        // The active filter lets a deleted card drop out of mine even if it stays in the store.
        val mine = { Backend.store.cards.values.filter { it.userId == uid && it.active } }
        main.openWallet()
        main.click("Cards")
        // "*0004" is the row text of the card ending 0004; its menu opens from checkBox.
        main.rowMenu("*0004", R.id.checkBox, "Make default")
        assertEquals("0004", mine().single { it.isDefault }.last4)
        main.rowMenu("*4455", R.id.checkBox, "Delete")
        inDialog("Delete")
        assertEquals(listOf("0004"), mine().map { it.last4 })
    }

    /** A passport photo from the camera uploaded from the setup tab, kept by the stand-in. */
    @Test fun verifyId() {
        val login = person("buyer")
        account(login.token)
        val (main, uid) = launchSignedIn(login)
        // Granted up front so the camera flow is reached with no system permission request.
        org.robolectric.Shadows.shadowOf(main.application).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        main.openWallet()
        main.click("Wallet setup")
        main.click("Verify identity")
        main.click("Passport")
        main.click("Upload photo")
        main.click("Camera")
        // Capture and confirm are found by id, not by text.
        main.findViewById<android.view.View>(R.id.ibCapture).performClick(); co.teltarex.co.idleFor()
        main.findViewById<android.view.View>(R.id.bottom).findViewById<android.view.View>(R.id.bRight).performClick(); co.teltarex.co.idleFor()
        main.click("Submit")
        inDialog("Upload")
        // Exactly one proof is kept, and the account's kyc reads Pending.
        assertEquals(1, Backend.store.accounts[uid]!!.proofs.size)
        assertEquals("Pending", Backend.store.accounts[uid]!!.kyc)
    }
}
