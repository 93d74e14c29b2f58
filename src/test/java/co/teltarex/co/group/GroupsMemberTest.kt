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
        println(a.texts())
        assertTrue(a.texts().contains("Rowing ${other.name}"))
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
}
