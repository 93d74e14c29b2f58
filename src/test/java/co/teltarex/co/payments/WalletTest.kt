package co.teltarex.co.payments

import co.teltarex.co.Backend
import co.teltarex.co.click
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
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** 41: an unknown code shows the server's error; a good one adds its credit to the balance screen. */
    @Test fun redeemCredit() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.fill("Enter a credit code", "NOPE99")
        main.click("Redeem")
        assertTrue(dialogTexts().contains("Code not redeemed"))
        clickDialog("OK")
        main.fill("Enter a credit code", "WELCOME5")
        main.click("Redeem")
        clickDialog("OK")
        assertEquals(5.0, Backend.store.credits.values.single { it.userId == uid }.value, 0.0)
        assertTrue(main.shows("£5.00"))
    }

    /** 46, 47: personal details, then the bank account, from the wallet setup tab. */
    @Test fun setupAccountAndBank() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Wallet setup")
        main.click("Add details")
        main.fill("First name", "Ann")
        main.fill("Last name", "Lee")
        main.fill("DD / MM / YYYY", "01022000")
        main.click("Save")
        assertEquals("Lee", Backend.store.accounts[uid]?.lastName)
        main.click("Add bank account")
        main.fill("Name of the recipient", "Ann Lee")
        main.fill("House number and street", "1 Gower Street")
        main.fill("City or town", "London")
        main.fill("Postcode", "WC1E 6BT")
        main.fill("County (optional)", "Greater London")
        main.input(R.id.vSortCode, "123456")
        main.input(R.id.vAccountNumber, "12345678")
        main.click("Save")
        assertEquals("12345678", Backend.store.banks[uid]?.accountNumber)
    }

    /** 44: an address added by postcode lookup. */
    @Test fun addresses() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Addresses")
        main.click("Add address")
        main.pickAddress("WC1E 6BT", "Gower Street, London")
        main.fill("Name of the recipient", "Ann Lee")
        main.click("Save address")
        assertEquals("Ann Lee", Backend.store.addresses.values.single { it.userId == uid }.fullName)
    }

    /** 45: without a payments account the cards tab asks for one first, then a card is added. */
    @Test fun cards() {
        val (main, uid) = launchSignedIn()
        main.openWallet()
        main.click("Cards")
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
        main.findViewById<android.view.View>(R.id.btnAddCard).performClick(); co.teltarex.co.idleFor()
        RecordingWebView.answer()
        assertEquals("4455", Backend.store.cards.values.single { it.userId == uid }.last4)
    }
}
