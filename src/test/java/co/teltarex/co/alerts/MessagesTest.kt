/*
 * Tests the Messages page under the alerts tab, one flow per test. Fresh users are made through
 * the backend, and one of them usually sends a message or follows the other before the app is
 * launched as the other user. Each test opens tab 1, then Messages, and drives the screen with
 * click, clickNear and inDialog. The outcome is checked in Backend.store: messages, their seen
 * flags and hiddenFor sets, and safety prompts keyed by both user ids. clickNear matters here
 * because both alert pages stay laid out, so the same texts appear twice.
 */
package co.teltarex.co.alerts

import co.teltarex.co.Backend
import android.Manifest
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import co.teltarex.co.R
import co.teltarex.co.click
import co.teltarex.co.idleFor
import co.teltarex.co.idleUntil
import co.teltarex.co.visibleTexts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** The Messages page lists my conversations; Edit marks all read, then deletes all. */
    @Test
    fun readMarkAllReadDeleteAll() {
        val me = person("Ann"); val bob = person("Bob")
        // The message is sent through the backend before launch, so the list already has a
        // conversation when the app opens.
        bob.call("messages", "receiverId" to me.id, "message" to "Is the lamp still there?")
        val main = launchAs(me)
        // Tab 1 is the alerts tab, where Messages is one of two pages.
        main.tab(1)
        main.click("Messages")
        val screen = { visibleTexts(main.window.decorView) }
        assertTrue(screen().toString(), idleUntil { "Is the lamp still there?" in screen() })
        // Both alert pages have an Edit button. clickNear presses the one on the page that shows
        // "Last messages".
        main.clickNear("Last messages", "Edit"); inDialog("Mark all as read")
        // Every message addressed to this user must now be seen.
        assertTrue(Backend.store.messages.filter { it.receiverId == me.id }.all { it.seen })
        // The first inDialog picks from the menu and the second confirms it.
        main.clickNear("Last messages", "Edit"); inDialog("Delete all"); inDialog("Delete")
        // Deleting hides messages rather than removing them: every message to this user must list
        // its id in hiddenFor.
        assertTrue(Backend.store.messages.all { me.id in it.hiddenFor || it.receiverId != me.id })
        assertTrue(screen().toString(), "No messages yet" in screen())
    }

    /** New message lists the people I know; picking one opens a chat that sends to them. */
    @Test
    fun startNewChat() {
        val me = person("Cat"); val dan = person("Dan")
        // The follow links the two users, so the other user appears in the New message list.
        dan.call("follow", "userId" to me.id)
        val main = launchAs(me)
        main.tab(1)
        main.click("Messages"); idleUntil { "No messages yet" in visibleTexts(main.window.decorView) }
        main.click("New message"); main.click("Dan"); main.click("Start messaging")
        // Lets the chat screen open before its input and send button are looked up.
        idleFor(1500)
        main.findViewById<EditText>(R.id.etInput).setText("Hi Dan")
        main.findViewById<View>(R.id.ibSendMessage).performClick()
        // The sent text must reach the store with the right sender and receiver.
        assertTrue(idleUntil { Backend.store.messages.any { it.senderId == me.id && it.receiverId == dan.id && it.text == "Hi Dan" } })
    }

    /** A conversation's menu deletes it for me and goes back to the list. */
    @Test
    fun deleteConversation() {
        val me = person("Eve"); val fay = person("Fay")
        fay.call("messages", "receiverId" to me.id, "message" to "Swap my desk?")
        val main = launchAs(me)
        main.tab(1)
        main.click("Messages"); main.click("Swap my desk?")
        idleFor(1500)
        // ivRight opens the conversation's menu, and the short idle lets it appear.
        main.findViewById<View>(R.id.ivRight).performClick(); idleFor(300)
        inDialog("Delete message"); inDialog("Delete")
        // Only the other user's messages are checked. All of them must be hidden for this user.
        assertTrue(idleUntil { Backend.store.messages.filter { it.senderId == fay.id }.all { me.id in it.hiddenFor } })
        assertTrue(idleUntil { "No messages yet" in visibleTexts(main.window.decorView) })
    }

    /** Text and safety prompt: the other side's risky reply shows with the stand-in's modal; ignoring it is reported. */
    @Test
    fun chatSeesRepliesAndSafetyPrompt() {
        val me = person("Max"); val ned = person("Ned")
        ned.call("messages", "receiverId" to me.id, "message" to "Pay by bank transfer please")
        val main = launchAs(me)
        main.tab(1)
        main.click("Messages"); main.click("Pay by bank transfer please")
        // Replying in a conversation that has this incoming text is the case expected to show the
        // safety dialog.
        main.findViewById<EditText>(R.id.etInput).setText("Cash only")
        main.findViewById<View>(R.id.ibSendMessage).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        inDialog("Don't show again")
        // Prompt keys are this user's id, the other user's id and the prompt kind, joined by "|".
        // Dismissing with "Don't show again" must record "ignored".
        assertTrue(idleUntil { Backend.store.prompts["${me.id}|${ned.id}|modal"] == "ignored" })
        // The reply is still sent, even though the dialog appeared.
        assertTrue(Backend.store.messages.any { it.senderId == me.id && it.text == "Cash only" })
    }

    /** Photo, item, full screen and hint: the stand-in's hint is seen; a camera photo and my item are sent; the photo opens full screen. */
    @Test
    fun chatSendsPhotoAndItem() {
        val me = person("Ola"); val pat = person("Pat")
        val item = me.call("items", "name" to "Fan heater", "categoryId" to Backend.store.cats.keys.first(), "conditionType" to "3", "price" to "9")!!
        pat.call("messages", "receiverId" to me.id, "message" to "Hello there")
        val main = launchAs(me)
        main.tab(1)
        main.click("Messages"); main.click("Hello there")
        // The hover hint must be recorded as "seen" as soon as the chat opens.
        assertTrue(idleUntil { Backend.store.prompts["${me.id}|${pat.id}|hover"] == "seen" })
        assertTrue(visibleTexts(main.window.decorView).any { it.startsWith("Keep payments in the app") })
        // Both permissions are granted first, so the camera and photo pickers open without
        // prompts.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.ibAddPhoto).performClick(); idleFor()
        main.click("Camera")
        main.findViewById<View>(R.id.ibCapture).performClick(); idleFor()
        // The confirm button is looked up inside the bottom bar, because bRight alone could match
        // another view.
        main.findViewById<View>(R.id.bottom).findViewById<View>(R.id.bRight).performClick(); idleFor()
        // A single-image message from this user shows the captured photo was sent.
        assertTrue(idleUntil { Backend.store.messages.any { it.senderId == me.id && it.images.size == 1 } })
        main.findViewById<View>(R.id.ibAddItems).performClick(); idleFor()
        main.click("Fan heater"); main.click("Add to conversation")
        assertTrue(idleUntil { Backend.store.messages.any { it.senderId == me.id && it.itemId == item.asJsonObject["id"].asString } })
        // Collects visible vImage1 views depth-first in tree order, so first() is the earliest one
        // laid out.
        fun shown(v: View): List<View> = (if (v.id == R.id.vImage1 && v.isShown) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())
        shown(main.window.decorView).first().performClick()
        // Tapping the photo must open the full-screen gallery fragment.
        assertTrue(idleUntil { main.lastFragment?.javaClass?.simpleName == "SwipeGalleryFragment" })
    }
}
