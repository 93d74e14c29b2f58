/*
 * Checks the Notifications page under the alerts tab. A second user follows the first, makes a
 * cash offer on the first user's item and sends a message, which gives three notes. The app is
 * then launched as the first user. One loop walks the entries: each real target is opened and then
 * left with back, while an empty target stands for the Edit-menu mark-as-read step. Finally it
 * deletes all, and the store must hold no notes for that user.
 */
package co.teltarex.co.alerts

import co.teltarex.co.Backend
import co.teltarex.co.click
import co.teltarex.co.idleUntil
import co.teltarex.co.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** What another user did (follow, offer, message) is listed; each opens its target; mark seen; delete all. */
    @Test
    fun readOpenMarkSeenDeleteAll() {
        val me = person("Hal"); val ivy = person("Ivy")
        val item = me.call("items", "name" to "Desk lamp", "categoryId" to Backend.store.cats.keys.first(), "conditionType" to "3", "price" to "5")!!
        ivy.call("follow", "userId" to me.id)
        ivy.call("offers/make", "to" to item.asJsonObject["id"].asString, "cash" to "4")
        // After these three calls, exactly three notes are expected for this user.
        ivy.call("messages", "receiverId" to me.id, "message" to "Hello Hal")
        val main = launchAs(me)
        main.tab(1)
        val screen = { visibleTexts(main.window.decorView) }
        assertTrue(screen().toString(), idleUntil { "Someone started following you." in screen() })
        val top = { main.lastFragment?.javaClass?.simpleName }
        // An empty target marks the mark-all-read step, which runs between openings. The message
        // entry is opened after it, while already marked seen.
        for ((text, target) in listOf("Someone started following you." to "UserDetailFragment",
                "You received an offer on Desk lamp." to "ItemDetailFragment", "Mark all as read" to "", "You received a message." to "ConversationFragment")) {
            if (target.isEmpty()) {
                main.clickNear("Last notifications", "Edit"); inDialog(text)
                // Exactly three notes for this user, all seen.
                assertEquals(listOf(true, true, true), Backend.store.notes.filter { it.userId == me.id }.map { it.seen })
                continue
            }
            main.click(text)
            assertTrue("$text: ${top()}", idleUntil { top() == target })
            // Goes back to the main fragment, so the next entry is clicked from the list.
            main.onBackPressed(); idleUntil { top() == "MainFragment" }
        }
        main.clickNear("Last notifications", "Edit"); inDialog("Delete all"); inDialog("Delete")
        // Delete all must remove every note for this user from the store.
        assertTrue(idleUntil { Backend.store.notes.none { it.userId == me.id } })
    }
}
