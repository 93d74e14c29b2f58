/*
 * Tests a group admin's tools. Each test creates a group for me and sets up members, requests or
 * reports through direct backend calls. It then opens the group's edit screen with editGroup and
 * acts by string resources. Results are read from Backend.store.groups. The grp reference is
 * fetched once and re-read after later steps, so the tests expect the store's group objects to
 * change in place. Navigation goes through the package helpers signIn, openGroupLink, inRow, page,
 * toolbarRight, cameraPhoto and type.
 */
package co.teltarex.co.group

import android.view.View
import co.teltarex.co.*
import co.teltarex.co.alerts.Person
import co.teltarex.co.alerts.group
import co.teltarex.co.alerts.inDialog
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.person
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupsAdminTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** The admin's own group, opened from its link, then the toolbar menu: the edit screen. */
    private fun editGroup(me: Person, g: String) = signIn(me).let { openGroupLink(g) }.also {
        // signIn's activity only signs me in; the group link opens a new activity, where the
        // toolbar's right button leads to editing.
        it.findViewById<View>(R.id.vToolbar).findViewById<View>(R.id.ivRight).performClick(); idleFor()
    }

    @Test
    fun editGroupName() {
        val me = person()
        val g = me.group("Old ${me.name}")
        val a = editGroup(me, g)
        // Opens the name field; type then fills vTextInput, or else the first EditText found
        // inside it.
        a.click(a.getString(R.string.name))
        a.type(R.id.vTextInput, "New ${me.name}")
        a.click(a.getString(R.string.save))
        // The stored name must equal the new one after Save.
        assertEquals("New ${me.name}", Backend.store.groups[g]!!.name)
    }

    @Test
    fun approveOneAndIgnoreAnotherMembershipRequest() {
        val me = person(); val x = person(); val y = person()
        // The false argument gives a group whose joins become requests, which both names rely on
        // to appear in the request list.
        val g = me.group("Closed ${me.name}", false)
        x.call("requestJoin", "groupId" to g); y.call("requestJoin", "groupId" to g)
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_member_requests))
        assertTrue(a.texts().containsAll(listOf(x.name, y.name)))
        // Approve acts on the first request shown and ignore on the next; the assertion below
        // expects x approved and y ignored.
        a.click(a.getString(R.string.approve))
        a.click(a.getString(R.string.ignore))
        val grp = Backend.store.groups[g]!!
        // Handling both requests must leave joinRequests empty.
        assertTrue(x.id in grp.members && y.id !in grp.members && grp.joinRequests.isEmpty())
    }

    @Test
    fun editGroupImageDescriptionPrivacyCategoryLocation() {
        val me = person()
        val g = me.group("Edit ${me.name}")
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_change_cover_photo)); a.cameraPhoto()
        a.click(a.getString(R.string.group_description)); a.type(R.id.vTextInput, "We swap books"); a.click(a.getString(R.string.save))
        a.click(a.getString(R.string.group_privacy)); a.click(a.getString(R.string.groups_create_closed)); a.click(a.getString(R.string.save))
        // The second entry of the store's category tree; its name is clicked below and its id is
        // checked.
        val cat = Backend.store.tree[1]
        a.click(a.getString(R.string.groups_category_title)); a.click(cat.name); a.click(a.getString(R.string.save))
        a.click(a.getString(R.string.location)); a.click(a.getString(R.string.groups_create_worldwide)); a.click(a.getString(R.string.save))
        val grp = Backend.store.groups[g]!!
        // Expected values: one cover image, the new description, not public after choosing closed,
        // the chosen category id, and no location after choosing worldwide.
        assertEquals(listOf(1, "We swap books", false, cat.id, null), listOf(grp.images.size, grp.description, grp.public, grp.categoryId, grp.location))
    }

    @Test
    fun moderateMembers() {
        val me = person(); val x = person(); val y = person(); val z = person()
        val g = me.group("Mod ${me.name}")
        // x, y and z each ask to join, so each has a row in the lists below.
        for (p in listOf(x, y, z)) p.call("requestJoin", "groupId" to g)
        // z is made admin through the backend, so the UI must later remove an admin it did not
        // create.
        me.call("makeAdmin", "groupId" to g, "userToBeAdmin" to z.id)
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_membership))
        // The same string is clicked twice: first the menu option, then the confirm button that
        // carries the same text.
        a.inRow(x.name, R.id.ivThreeDots); inDialog(a.getString(R.string.group_make_admin)); inDialog(a.getString(R.string.group_make_admin))
        a.inRow(y.name, R.id.ivThreeDots); inDialog(a.getString(R.string.group_block_member)); inDialog(a.getString(R.string.group_block_member))
        // grp is fetched once, and the checks below re-read it after each action; that works only
        // because the store changes this object in place.
        val grp = Backend.store.groups[g]!!
        assertTrue(x.id in grp.admins && y.id in grp.blocked && y.id !in grp.members)
        // On the pager's second page, z's menu offers removing the admin role.
        a.page(1)
        a.inRow(z.name, R.id.ivThreeDots); inDialog(a.getString(R.string.group_remove_admin)); inDialog(a.getString(R.string.group_remove_admin_confirm))
        assertFalse(z.id in grp.admins)
        a.page(2)
        // On the third page y appears with an unblock button.
        a.inRow(y.name, R.id.btnRight); inDialog(a.getString(R.string.unblock))
        assertFalse(y.id in grp.blocked)
        a.page(0)
        // Back on the first page, z is removed from the group's members.
        a.inRow(z.name, R.id.ivThreeDots); inDialog(a.getString(R.string.group_remove_member)); inDialog(a.getString(R.string.group_remove_member))
        assertFalse(z.id in grp.members)
    }

    @Test
    fun approveAllThenIgnoreAllMembershipRequests() {
        val me = person(); val x = person(); val y = person()
        val g = me.group("All ${me.name}", false)
        x.call("requestJoin", "groupId" to g)
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_member_requests))
        // Approve all comes from the toolbar menu and needs a confirm dialog.
        a.toolbarRight(); inDialog(a.getString(R.string.group_member_request_approve_all)); inDialog(a.getString(R.string.approve))
        // y asks to join after the approval, so leaving and reopening the requests screen is
        // needed to load this new request.
        y.call("requestJoin", "groupId" to g)
        a.onBackPressed(); idleFor(); a.click(a.getString(R.string.group_member_requests))
        a.toolbarRight(); inDialog(a.getString(R.string.group_member_request_ignore_all)); inDialog(a.getString(R.string.ignore))
        val grp = Backend.store.groups[g]!!
        // x joined through approve all, y was ignored, and nothing is left pending.
        assertTrue(x.id in grp.members && y.id !in grp.members && grp.joinRequests.isEmpty())
    }

    @Test
    fun handleReportedMembers() {
        val me = person(); val x = person(); val y = person(); val z = person(); val w = person()
        val g = me.group("Rep ${me.name}")
        for (p in listOf(x, y, z, w)) p.call("requestJoin", "groupId" to g)
        // w reports x, y and z inside the group with reason id "0", giving three reported rows.
        for (p in listOf(x, y, z)) w.call("groups/reportUser", "groupId" to g, "reportedUserId" to p.id, "reasonId" to "0")
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_reported_users))
        // x's row must be shown, and its parent must be wider than half the root view.
        assertTrue(a.window.decorView.withText(x.name)!!.let { it.isShown && (it.parent as View).width > it.rootView.width / 2 })
        // btnRed blocks x, while btnTransparent dismisses y's report, so y stays unblocked and y's
        // report leaves the store.
        a.inRow(x.name, R.id.btnRed)
        a.inRow(y.name, R.id.btnTransparent)
        val grp = Backend.store.groups[g]!!
        assertTrue(x.id in grp.blocked && y.id !in grp.blocked && Backend.store.reports.none { it.groupId == g && it.target == y.id })
        // Block all, from the toolbar menu, then blocks z, the only report left unhandled.
        a.toolbarRight(); inDialog(a.getString(R.string.group_reported_users_block_all)); inDialog(a.getString(R.string.approve))
        assertTrue(z.id in grp.blocked)
    }

    @Test
    fun removeItemFromMyGroup() {
        val me = person()
        val g = me.group("Items ${me.name}")
        val item = me.item("Kettle ${me.name}")
        // The item joins the group through the backend, with the array-style key itemIds[].
        me.call("groups/addItemsToGroup", "groupId" to g, "itemIds[]" to item)
        val a = signIn(me).let { openGroupLink(g) }
        a.click("Kettle ${me.name}")
        // On the item screen the group shows as a row, and its three-dots menu removes the item
        // from that group.
        a.inRow("Items ${me.name}", R.id.ivThreeDots); inDialog(a.getString(R.string.item_remove_from_group))
        assertFalse(item in Backend.store.groups[g]!!.items)
    }
}
