/*
 * Tests a member's group actions: seeing and discovering groups, joining, answering invitations,
 * leaving, reporting, posting requests, inviting, sharing and notification settings. Each test
 * makes fresh persons, sets up state with direct backend calls, signs in and opens the group
 * through its link. It then drives the screens by string resources. groupInfo bundles the common
 * start and returns the group id with an activity on the group's info screen. Results are checked
 * in Backend.store and, where a screen should update, in visible texts.
 */
package co.teltarex.co.group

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
class GroupsMemberTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    @Test
    fun seeMyGroupsAndDiscoverGroups() {
        val me = person(); val other = person()
        me.group("Chess ${me.name}")
        other.group("Rowing ${other.name}")
        // Knitting is created by a direct call with category "3" and coordinates; the test expects
        // it in the Fashion row checked at the end.
        other.call("createGroup", "name" to "Knitting ${other.name}", "newCategoryId" to "3", "latitude" to "51.5", "longitude" to "-0.12")
        val a = signIn(me)
        a.click(a.getString(R.string.profile_groups))
        assertTrue(a.texts().contains("Chess ${me.name}"))
        a.page(1)
        assertTrue(a.texts().any { t -> Backend.store.groups.values.any { it.name == t && me.id !in it.members } })
        // Each row of discovery stands under its own category: Fashion is the third.
        generateSequence(a.window.decorView.all().first { it.id == R.id.tvViewAll }) { it.parent as? android.view.View }
            .filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first().scrollToPosition(2); idleFor()
        // After the scroll above has laid out the row at position 2, this climbs from Knitting's
        // title to the first ancestor that holds a tvHeader, which is the row's own header.
        val row = generateSequence(a.window.decorView.withText("Knitting ${other.name}")) { it.parent as? android.view.View }
            .first { it.findViewById<android.view.View>(R.id.tvHeader) != null }
        assertEquals("Fashion", row.findViewById<android.widget.TextView>(R.id.tvHeader).text.toString())
    }

    @Test
    fun joinPublicAtOnceAndPrivateByRequest() {
        val me = person(); val other = person()
        val pub = other.group("Open ${other.name}"); val priv = other.group("Closed ${other.name}", false)
        // The signed-in activity is dropped; the link activities that follow stay signed in.
        signIn(me)
        var a = openGroupLink(pub)
        a.click(a.getString(R.string.group_join))
        // On a public group, Join adds me to its members at once.
        assertTrue(me.id in Backend.store.groups[pub]!!.members)
        a = openGroupLink(priv)
        a.click(a.getString(R.string.group_join))
        // On a closed group, Join only files a request, and the button then reads as requested.
        assertTrue(me.id in Backend.store.groups[priv]!!.joinRequests)
        assertTrue(a.texts().contains(a.getString(R.string.groups_requested)))
    }

    @Test
    fun answerGroupInvitation() {
        val me = person(); val other = person()
        val g = other.group("Invited ${other.name}", false)
        // me follows other before other sends the invitation.
        me.call("follow", "userId" to other.id)
        other.call("inviteUsersToGroup", "groupId" to g, "userIds[]" to me.id)
        val a = signIn(me)
        a.click(a.getString(R.string.profile_groups))
        a.click(a.getString(R.string.groups_pending_invitation))
        assertTrue(a.texts().contains("Invited ${other.name}"))
        // Approving from the pending invitations list makes me a member of the group.
        a.click(a.getString(R.string.approve))
        assertTrue(me.id in Backend.store.groups[g]!!.members)
    }

    private fun groupInfo(me: Person, other: Person, name: String): Pair<String, android.app.Activity> {
        val g = other.group(name)
        me.call("requestJoin", "groupId" to g)
        signIn(me)
        val a = openGroupLink(g)
        a.findViewById<android.view.View>(R.id.ivInfo).performClick(); idleFor()
        return g to a
    }

    @Test
    fun leaveGroup() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Leave ${other.name}")
        a.click(a.getString(R.string.group_leave))
        // Leaving takes the confirm dialog before the store changes.
        inDialog(a.getString(R.string.confirm))
        assertFalse(me.id in Backend.store.groups[g]!!.members)
    }

    @Test
    fun reportGroup() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Report ${other.name}")
        a.click(a.getString(R.string.menu_report_group))
        a.click(a.getString(R.string.report_type_feels_like_spam))
        a.click(a.getString(R.string.menu_report))
        // A report of kind "group" by me for this group must be stored.
        assertTrue(Backend.store.reports.any { it.kind == "group" && it.target == g && it.by == me.id })
    }

    @Test
    fun viewGroupMembersAndAdmins() {
        val me = person(); val other = person()
        val (_, a) = groupInfo(me, other, "View ${other.name}")
        a.click(a.getString(R.string.group_admins))
        assertTrue(a.texts().contains(other.name))
        // Two backs leave the admin list and the info screen for the group screen, whose third
        // page lists both members.
        a.onBackPressed(); a.onBackPressed(); idleFor()
        a.page(2)
        assertTrue(a.texts().containsAll(listOf(me.name, other.name)))
    }

    @Test
    fun postRequestInGroup() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Post ${other.name}")
        // Goes back from info to the group screen; its second page has the add button (fab).
        a.onBackPressed(); idleFor()
        a.page(1)
        a.findViewById<android.view.View>(R.id.fab).performClick(); idleFor()
        a.type(R.id.vTextInput, "Wanted: a kettle")
        a.click(a.getString(R.string.add_group_request))
        // The request is stored for this group and shown on screen with my name.
        assertTrue(Backend.store.groupRequests.values.any { it.groupId == g && it.text == "Wanted: a kettle" })
        assertTrue(a.texts().containsAll(listOf(me.name, "Wanted: a kettle")))
    }

    @Test
    fun editResolveAndDeleteMyRequest() {
        val me = person(); val other = person()
        val g = other.group("Wanted ${other.name}")
        me.call("requestJoin", "groupId" to g)
        me.call("addGroupRequest", "groupId" to g, "message" to "Wanted: a lamp")
        // q is the store's own request object, and later checks read it after each UI step.
        val q = Backend.store.groupRequests.values.single { it.groupId == g }
        signIn(me)
        val a = openGroupLink(g); a.page(1)
        // Opens the dots menu in the row showing q's current text and picks an option. Because
        // q.text is read at each call, the row is still found after the edit changes it.
        fun menu(text: Int) { a.inRow(q.text, R.id.ivDots); inDialog(a.getString(text)) }
        menu(R.string.group_request_edit)
        a.type(R.id.vTextInput, "Wanted: a desk lamp"); a.click(a.getString(R.string.save))
        // The edited text must reach the store.
        assertEquals("Wanted: a desk lamp", q.text)
        menu(R.string.group_request_mark_as_resolved)
        // resolved is set in the store, and the screen shows the resolved label next to the new
        // text.
        assertTrue(q.resolved && a.texts().containsAll(listOf("Wanted: a desk lamp", a.getString(R.string.group_request_resolved))))
        menu(R.string.group_request_delete); inDialog(a.getString(R.string.delete))
        // Delete needs a confirm, after which the request is gone from both the store and the
        // screen.
        assertFalse(q.id in Backend.store.groupRequests || a.texts().contains(q.text))
    }

    @Test
    fun createGroupThenInviteFriend() {
        val me = person(); val friend = person()
        // friend follows me, so friend can be picked from the invite list after the group is made.
        friend.call("follow", "userId" to me.id)
        val a = signIn(me)
        a.click(a.getString(R.string.profile_groups))
        a.click(a.getString(R.string.create_group))
        a.findViewById<android.view.View>(R.id.layoutAddPhoto).performClick(); idleFor()
        a.cameraPhoto()
        a.type(R.id.vInput, "Made ${me.name}")
        a.click(a.getString(R.string.groups_create_public))
        a.click(a.getString(R.string.next))
        // The second entry of the category tree, clicked by its name.
        val cat = Backend.store.tree[1]
        a.click(cat.name); a.click(a.getString(R.string.next))
        a.click(a.getString(R.string.groups_create_worldwide)); a.click(a.getString(R.string.next))
        // The summary before creation shows the name, the category and the public status.
        assertTrue(a.texts().containsAll(listOf("Made ${me.name}", cat.name, a.getString(R.string.group_public))))
        a.click(a.getString(R.string.create_group))
        // After creation a dialog offers inviting, which leads to the friend picker.
        inDialog(a.getString(R.string.invite))
        a.click(friend.name); a.click(a.getString(R.string.invite))
        val g = Backend.store.groups.values.single { it.name == "Made ${me.name}" }
        // Stored values: public, the chosen category, one image from the camera, no location for
        // worldwide, and friend as the only invitee.
        assertEquals(listOf(true, cat.id, 1, null, setOf(friend.id)), listOf(g.public, g.categoryId, g.images.size, g.location, g.invites.toSet()))
    }

    @Test
    fun addMyItemsToGroup() {
        val me = person(); val other = person()
        val item = me.item("Lamp ${me.name}")
        // The item exists before the group screen opens, so the add-item list can show it.
        val (g, a) = groupInfo(me, other, "Add ${other.name}")
        a.onBackPressed(); idleFor()
        a.click(a.getString(R.string.add_item))
        a.click("Lamp ${me.name}"); a.click(a.getString(R.string.groups_add_items_confirm))
        assertTrue(item in Backend.store.groups[g]!!.items)
    }

    @Test
    fun inviteSuggestedFriend() {
        val me = person(); val other = person(); val friend = person()
        me.call("follow", "userId" to friend.id)
        val (g, a) = groupInfo(me, other, "Invite ${other.name}")
        a.findViewById<android.view.View>(R.id.layoutInviteFriends).performClick(); idleFor()
        a.click(friend.name); a.click(a.getString(R.string.invite))
        assertTrue(friend.id in Backend.store.groups[g]!!.invites)
    }

    @Test
    fun shareGroupLink() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Share ${other.name}")
        // The toolbar's right button opens the share screen, which shows the group's name.
        a.toolbarRight()
        assertTrue(a.texts().contains("Share ${other.name}"))
        a.findViewById<android.view.View>(R.id.bCopyLink).performClick(); idleFor()
        val clip = a.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The clipboard must hold the app's share link built from the group's shortToken.
        assertEquals(App.API.getShareGroupUrl(Backend.store.groups[g]!!.shortToken), clip)
    }

    @Test
    fun setGroupPostNotifications() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Notes ${other.name}")
        a.click(a.getString(R.string.notifications))
        a.click(a.getString(R.string.group_post_notifications_off)); a.click(a.getString(R.string.save))
        // Choosing the off option and saving stores the value 3 for me in postNotifications.
        assertEquals(3, Backend.store.groups[g]!!.postNotifications[me.id])
    }

    @Test
    fun reportGroupMember() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Member ${other.name}")
        a.onBackPressed(); idleFor()
        a.page(2)
        // The third page lists members, and other's three-dots menu offers reporting.
        a.inRow(other.name, R.id.ivThreeDots)
        inDialog(a.getString(R.string.menu_report))
        a.click(a.getString(R.string.report_type_inappropriate_messages))
        a.click(a.getString(R.string.menu_report))
        // A member report carries the group id as well as the target and the reporter.
        assertTrue(Backend.store.reports.any { it.kind == "member" && it.target == other.id && it.by == me.id && it.groupId == g })
    }
}
