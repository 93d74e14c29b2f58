package co.teltarex.co.sell

import co.teltarex.co.*
import co.teltarex.co.alerts.group
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The groups box on my item, reached from the Trades tab's list of my items. */
@RunWith(RobolectricTestRunner::class)
class ItemGroupsTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** Add to group lists my groups; the picked one gets the item and the box shows it. */
    @Test fun promoteIntoGroup() {
        val (m, id, me) = launchWithItem("Tennis racket")
        val g = me.group("Sports swap"); me.group("Book club")
        m.sellingMenu("Tennis racket"); co.teltarex.co.alerts.inDialog("View item")
        m.click("Add to group")
        assertTrue(visibleTexts(m.window.decorView).containsAll(listOf("Sports swap", "Book club")))
        m.click("Sports swap"); m.click("Confirm groups")
        assertEquals(setOf(id), Backend.store.groups[g]!!.items.toSet())
        assertTrue(m.window.decorView.withText("Sports swap") != null)
    }

    /** An item in four groups shows three in its box and all four under View all. */
    @Test fun groupsFeaturedIn() {
        val (m, id, me) = launchWithItem("Chess set")
        val names = (1..4).map { "Chess club $it" }
        me.call("groups/addItemToGroups", "itemId" to id, *names.map { "groupsIds[]" to me.group(it) }.toTypedArray())
        m.sellingMenu("Chess set"); co.teltarex.co.alerts.inDialog("View item")
        assertEquals(3, names.count { m.window.decorView.withText(it) != null })
        m.click("View all")
        assertTrue(visibleTexts(m.window.decorView).containsAll(names))
    }
}
