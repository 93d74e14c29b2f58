/*
 * Exercises the actions on an item's screen: favouriting, reporting, sharing and the payment
 * protection note. Each test is either signed in through launchAs or signed out through startApp.
 * It seeds items, opens one by title with open, then acts through views. Results are checked in
 * Backend.store's favourites and reports, and in started intents, the clipboard and toasts. The
 * heart helper finds the item's card in the "Just listed" section, so favourite state is checked
 * both on the item screen and back on the feed.
 */
package co.teltarex.co.discover

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import co.teltarex.co.App
import co.teltarex.co.Backend
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.all
import co.teltarex.co.texts
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
import co.teltarex.co.withText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ItemActionsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /**
     * JUnit 4 builds a new test instance for every test method, so both person fields are
     * evaluated again for each test.
     */
    private val s = person()
    private val me = person()
    /**
     * Scans the "Just listed" section's views for the first one holding both a favourite icon and
     * the given title, and returns that icon. first throws if no card for the item is in the
     * section.
     */
    private fun Activity.heart(title: String) = section("Just listed").all()
        .first { it.findViewById<View>(R.id.ivFavorite) != null && it.withText(title) != null }.findViewById<View>(R.id.ivFavorite)
    /**
     * Returns the text of the clipboard's first item; the !! fails the test at once when nothing
     * has been copied.
     */
    private fun Activity.clip() = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    /**
     * Clicks a title, then advances 2000 and returns the same activity, so calls chain straight
     * into the opened item screen.
     */
    private fun Activity.open(title: String) = apply { click(title); advance(2000) }

    /** The heart on an item favourites it; the feed's card follows, and its heart unfavourites it. */
    @Test
    fun favouriteAndUnfavourite() {
        val id = s.item("Harp ${s.name}")
        val a = launchAs(me).open("Harp ${s.name}")
        // Pressing ivRight on the item screen must leave the pair (my id, item id) in the store's
        // favourites.
        a.findViewById<View>(R.id.ivRight).performClick(); advance()
        assertTrue((me.id to id) in Backend.store.favourites)
        a.onBackPressed(); advance()
        // Back on the feed, the card's heart must already be selected, which shows the feed reads
        // the favourite state.
        assertTrue(a.heart("Harp ${s.name}").isSelected)
        a.heart("Harp ${s.name}").performClick(); advance()
        // Unfavouriting from the feed removes the pair from the store and deselects the heart.
        assertFalse((me.id to id) in Backend.store.favourites)
        assertFalse(a.heart("Harp ${s.name}").isSelected)
    }

    /** Signed out, the heart and "Report item" ask for a login and store nothing. */
    @Test
    fun signedOutActionsAskForLogin() {
        val id = s.item("Sitar ${s.name}")
        // startApp opens the app without signing in, so each protected action below is expected to
        // start the login screen.
        val a = startApp().open("Sitar ${s.name}")
        a.findViewById<View>(R.id.ivRight).performClick(); advance()
        assertTrue(shadowOf(a).nextStartedActivity.component!!.className.endsWith("LoginActivity"))
        a.click("Report item")
        assertTrue(shadowOf(a).nextStartedActivity.component!!.className.endsWith("LoginActivity"))
        // The item screen stays shown behind the login requests.
        assertTrue(a.texts().contains("Sitar ${s.name}"))
        // Nothing at all is stored for this item, neither a favourite by anyone nor a report.
        assertFalse(Backend.store.favourites.any { it.second == id } || Backend.store.reports.any { it.target == id })
    }

    /** My profile's Favourites tab lists the items I favourited. */
    @Test
    fun myFavouritesOnProfile() {
        val id = s.item("Oboe ${s.name}")
        s.item("Tuba ${s.name}")
        // The favourite is made through a backend call rather than the UI, so only the profile's
        // listing is under test.
        me.call("favourite", "itemId" to id)
        val a = launchAs(me)
        a.click("Profile"); a.click("View your profile"); a.click("Favourites"); advance()
        assertTrue(a.texts().contains("Oboe ${s.name}"))
        assertFalse(a.texts().contains("Tuba ${s.name}"))
    }

    /** The share screen's options carry the item's link from App.API. */
    @Test
    fun shareItem() {
        s.item("Lute ${s.name}")
        // Builds the expected link the way the app does: from App.API and the shortToken of the
        // item found by its unique title.
        val url = App.API.getShareItemUrl(Backend.store.items.values.first { it.name == "Lute ${s.name}" }.shortToken)
        // Registers the Facebook SDK's init provider, so the Facebook and Messenger options below
        // can reach the SDK's activity.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "co.teltarex.co.FacebookInitProvider")
        val a = startApp().open("Lute ${s.name}")
        shadowOf(a.application).grantPermissions(android.Manifest.permission.INTERNET)
        a.findViewById<View>(R.id.ivRight1).performClick(); advance()
        a.click("Email")
        // Email starts a chooser, and the real send intent rides inside it as EXTRA_INTENT; the !!
        // fails the test if that extra is missing.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(url))
        a.click("Copy link")
        assertEquals(url, a.clip())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
        a.click("Twitter")
        // Twitter's intent carries the link form-encoded, so the check compares against
        // URLEncoder's UTF-8 form at the end of the data string.
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.endsWith(java.net.URLEncoder.encode(url, "utf-8")))
        // Facebook and Messenger go as far as the SDK's activity, with the link.
        fun Bundle.deep(): String = keySet().joinToString { k -> get(k).let { if (it is Bundle) it.deep() else "$it" } }
        a.click("Facebook")
        val fb = shadowOf(a).nextStartedActivity
        assertTrue(fb.component!!.className == "com.facebook.FacebookActivity" && url in fb.extras!!.deep())
        a.click("Messenger")
        // For Messenger the test only checks that the same SDK activity is reached.
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** A reason reported is stored; a second report of the same item shows the server's error. */
    @Test
    fun reportItem() {
        val id = s.item("Gong ${s.name}")
        val a = launchAs(me).open("Gong ${s.name}")
        a.click("Report item")
        a.click("Feels like spam"); a.click("Report")
        assertEquals("Reported", ShadowToast.getTextOfLatestToast())
        // single fails unless exactly one item report by me for this item exists, so a duplicate
        // entry would fail too. Its reason is stored as the number 1.
        assertEquals(1, Backend.store.reports.single { it.kind == "item" && it.target == id && it.by == me.id }.reason)
        a.click("Report item"); a.click("Other"); a.click("Report")
        // The server refuses the second report, and its message is shown as a toast.
        assertEquals("You have already reported this item.", ShadowToast.getTextOfLatestToast())
    }

    /** The payments info button shows buyer protection on another's item, seller protection on my own. */
    @Test
    fun buyerAndSellerProtection() {
        // Both items are seeded with paymentMethodOnline set, one belonging to the seller and one
        // to me, so the same info button can be compared for buyer and seller.
        s.item("Bell ${s.name}", more = mapOf("paymentMethodOnline" to "true"))
        me.item("Horn ${me.name}", more = mapOf("paymentMethodOnline" to "true"))
        val a = launchAs(me).open("Bell ${s.name}")
        // Finds the info button as btnHeaderEdit inside the parent of the "Payment and delivery"
        // label; the !! fails if the label is not on screen.
        val info = { (a.window.decorView.withText("Payment and delivery")!!.parent as View).findViewById<View>(R.id.btnHeaderEdit).performClick(); advance() }
        info()
        assertTrue(a.texts().containsAll(listOf("Buyer protection", "Secure payments", "Money back guarantee")))
        a.click("Got it")
        // "Got it" closes the note and leaves the item screen in place.
        assertTrue(a.texts().contains("Bell ${s.name}"))
        a.onBackPressed(); advance()
        // My own item, opened from the feed after going back, shows seller protection instead.
        a.open("Horn ${me.name}"); info()
        assertTrue(a.texts().contains("Seller protection"))
    }
}
