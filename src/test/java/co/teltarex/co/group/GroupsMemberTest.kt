package co.teltarex.co.group

import co.teltarex.co.*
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
        val a = signIn(me)
        a.click(a.getString(R.string.profile_groups))
        assertTrue(a.texts().contains("Chess ${me.name}"))
        a.page(1)
        assertTrue(a.texts().any { t -> Backend.store.groups.values.any { it.name == t && me.id !in it.members } })
    }

    @Test
    fun joinPublicAtOnceAndPrivateByRequest() {
        val me = person(); val other = person()
        val pub = other.group("Open ${other.name}"); val priv = other.group("Closed ${other.name}", false)
        signIn(me)
        var a = openGroupLink(pub)
        println(a.texts())
        a.click(a.getString(R.string.group_join))
        assertTrue(me.id in Backend.store.groups[pub]!!.members)
        a = openGroupLink(priv)
        a.click(a.getString(R.string.group_join))
        println(a.texts())
        assertTrue(me.id in Backend.store.groups[priv]!!.joinRequests)
        assertTrue(a.texts().contains(a.getString(R.string.groups_requested)))
    }

    @Test
    fun answerGroupInvitation() {
        val me = person(); val other = person()
        val g = other.group("Invited ${other.name}", false)
        api("follow", me.token, form = "userId=${other.id}")
        api("inviteUsersToGroup", other.token, form = "groupId=$g&userIds%5B%5D=${me.id}")
        val a = signIn(me)
        a.click(a.getString(R.string.profile_groups))
        a.click(a.getString(R.string.groups_pending_invitation))
        assertTrue(a.texts().contains("Invited ${other.name}"))
        a.click(a.getString(R.string.approve))
        assertTrue(me.id in Backend.store.groups[g]!!.members)
    }

    private fun groupInfo(me: Person, other: Person, name: String): Pair<String, android.app.Activity> {
        val g = other.group(name)
        api("requestJoin", me.token, form = "groupId=$g")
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
        dialogClick(a.getString(R.string.confirm))
        assertFalse(me.id in Backend.store.groups[g]!!.members)
    }

    @Test
    fun reportGroup() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Report ${other.name}")
        a.click(a.getString(R.string.menu_report_group))
        a.click(a.getString(R.string.report_type_feels_like_spam))
        a.click(a.getString(R.string.menu_report))
        assertTrue(Backend.store.reports.any { it.kind == "group" && it.target == g && it.by == me.id })
    }

    @Test
    fun viewGroupMembersAndAdmins() {
        val me = person(); val other = person()
        val (_, a) = groupInfo(me, other, "View ${other.name}")
        a.click(a.getString(R.string.group_admins))
        assertTrue(a.texts().contains(other.name))
        a.onBackPressed(); a.onBackPressed(); idleFor()
        a.page(2)
        assertTrue(a.texts().containsAll(listOf(me.name, other.name)))
    }

    @Test
    fun postRequestInGroup() {
        val me = person(); val other = person()
        val (g, a) = groupInfo(me, other, "Post ${other.name}")
        a.onBackPressed(); idleFor()
        a.page(1)
        a.findViewById<android.view.View>(R.id.fab).performClick(); idleFor()
        a.type(R.id.vTextInput, "Wanted: a kettle")
        a.click(a.getString(R.string.add_group_request))
        assertTrue(Backend.store.groupRequests.values.any { it.groupId == g && it.text == "Wanted: a kettle" })
        assertTrue(a.texts().contains("Wanted: a kettle"))
    }
}
