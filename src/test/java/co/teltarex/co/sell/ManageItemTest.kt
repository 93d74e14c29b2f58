package co.teltarex.co.sell

import android.os.Looper
import android.view.View
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import co.teltarex.co.*
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Editing, relisting, marking sold and deleting my items from the Trades tab's list of my items (Selling, Items) and its menu. */
@RunWith(RobolectricTestRunner::class)
class ManageItemTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** My Used item's Edit item button, a new title typed on the review screen, saved without an error and shown on the item. */
    @Test fun editItem() {
        val (m, id) = launchWithItem("Old kettle")
        m.sellingMenu("Old kettle"); inDialog("View item")
        m.click("Edit item")
        assertTrue(m.window.decorView.withText("Edit item") != null)
        generateSequence(m.window.decorView.withText("Title")) { it.parent as? View }.first { it.findViewById<View>(R.id.ivEdit) != null }
            .findViewById<View>(R.id.ivEdit).performClick(); idleFor()
        val d = ShadowDialog.getLatestDialog().window!!.decorView
        d.all().filterIsInstance<EditText>().first().setText("Steel kettle"); inDialog("Done")
        m.click("Save")
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals("Steel kettle", Backend.store.items[id]!!.name)
        assertTrue(m.window.decorView.withText("Steel kettle") != null)
    }

    /** Sell similar lists a copy of the item from its prefilled review. */
    @Test fun sellSimilar() {
        val (m, id) = launchWithItem("Blue bike")
        m.sellingMenu("Blue bike"); inDialog("Sell similar")
        m.click("List item"); idleUntil { m.window.decorView.withText("Your item is live!") != null }
        val mine = Backend.store.items.values.filter { it.userId == Backend.store.items[id]!!.userId }
        assertEquals(listOf("Blue bike", "Blue bike"), mine.map { it.name })
        assertEquals(listOf("101", "101"), mine.map { it.categoryId })
    }

    /** Mark as sold on the item page asks first; cancel keeps it unsold, confirm marks it sold. */
    @Test fun markSold() {
        val (m, id) = launchWithItem("Green lamp")
        m.sellingMenu("Green lamp"); inDialog("View item")
        m.click("Mark as sold"); inDialog("Cancel")
        assertFalse(Backend.store.items[id]!!.markedSold)
        m.click("Mark as sold"); inDialog("Confirm")
        assertTrue(Backend.store.items[id]!!.markedSold)
    }

    /** Delete item asks first; cancel keeps it, delete removes it; an item already gone shows the server's error. */
    @Test fun deleteItem() {
        val (m, id) = launchWithItem("Red chair")
        m.sellingMenu("Red chair"); inDialog("Delete item"); inDialog("Cancel")
        assertFalse(Backend.store.items[id]!!.deleted)
        m.sellingMenu("Red chair"); inDialog("Delete item"); inDialog("Delete")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the row's removal animation
        assertTrue(Backend.store.items[id]!!.deleted)
        assertNull(m.sellingRow("Red chair"))

        val (m2, id2, me2) = launchWithItem("Oak desk")
        m2.sellingMenu("Oak desk")
        me2.call("items/delete", "itemId" to id2)
        inDialog("Delete item"); inDialog("Delete")
        assertEquals("This item has been deleted.", ShadowToast.getTextOfLatestToast())
    }
}
