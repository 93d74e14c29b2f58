package co.teltarex.co.group

import android.view.View
import co.teltarex.co.*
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
        it.findViewById<View>(R.id.vToolbar).findViewById<View>(R.id.ivRight).performClick(); idleFor()
    }

    @Test
    fun editGroupName() {
        val me = person()
        val g = me.group("Old ${me.name}")
        val a = editGroup(me, g)
        a.click(a.getString(R.string.name))
        a.type(R.id.vTextInput, "New ${me.name}")
        a.click(a.getString(R.string.save))
        assertEquals("New ${me.name}", Backend.store.groups[g]!!.name)
    }

    @Test
    fun approveOneAndIgnoreAnotherMembershipRequest() {
        val me = person(); val x = person(); val y = person()
        val g = me.group("Closed ${me.name}", false)
        api("requestJoin", x.token, form = "groupId=$g"); api("requestJoin", y.token, form = "groupId=$g")
        val a = editGroup(me, g)
        a.click(a.getString(R.string.group_member_requests))
        assertTrue(a.texts().containsAll(listOf(x.name, y.name)))
        a.click(a.getString(R.string.approve))
        a.click(a.getString(R.string.ignore))
        val grp = Backend.store.groups[g]!!
        assertTrue(x.id in grp.members && y.id !in grp.members && grp.joinRequests.isEmpty())
    }
}
