/*
 * Each test sets up two fresh users through backend calls and launches the app signed in as the
 * first. It then opens a report entry from one screen and hands over to report(), which picks a
 * reason, submits, and checks the stored report, the toast and that the report screen has closed.
 * The companion's backend() reads Backend.server once, before the class's tests run.
 */
package co.teltarex.co.profile

import android.view.View
import co.teltarex.co.*
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.alerts.*
import co.teltarex.co.offers.offer
import co.teltarex.co.offers.shown
import co.teltarex.co.offers.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Reporting a user from the chat menu, a review row and an offer row's menu (the profile menu is in ProfileTest). */
@RunWith(RobolectricTestRunner::class)
class ReportUserTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** On the report screen (popped after): a reason, Report; the stand-in holds [me]'s report of [o] and "Reported" shows. */
    private fun MainActivity.report(me: Person, o: Person) {
        click(getString(R.string.report_type_feels_like_spam)); click(getString(R.string.menu_report))
        // Matching on kind, reporter and target means only a user report by me against o passes,
        // whatever else the store holds.
        assertTrue(Backend.store.reports.any { it.kind == "user" && it.by == me.id && it.target == o.id })
        assertEquals(getString(R.string.reported), ShadowToast.getTextOfLatestToast())
        assertTrue(lastFragment !is co.teltarex.co.fragment.ReportUserFragment)
    }

    @Test fun fromChat() {
        val me = person("Ria"); val o = person("Rob")
        // The message embeds o's id, so tapping that exact text opens this conversation.
        o.call("messages", "receiverId" to me.id, "message" to "Bike ${o.id}?")
        val m = launchAs(me); m.tab(1)
        m.click("Messages"); m.click("Bike ${o.id}?"); idleFor()
        m.findViewById<View>(R.id.ivRight).performClick(); idleFor(300)
        inDialog(m.getString(R.string.menu_report))
        m.report(me, o)
    }

    @Test fun fromReview() {
        val me = person("Rey"); val o = person("Roz")
        val id = offer(o, me, "Kettle ${me.id}")
        me.call("selling/accept", "offerId" to id)
        // o reviews me on this offer only after me has accepted it; that review's row is the one
        // fromReview reports from.
        o.call("users/review", "offerId" to id, "otherUserId" to me.id, "rating" to "1", "review" to "Rude")
        val m = profileOf(me) as MainActivity
        m.click(m.getString(R.string.profile_profile)); m.tap(m.getString(R.string.tab_title_reviews))
        // isShown is asserted first because performClick fires even on a hidden view.
        m.shown().first().findViewById<View>(R.id.ivReport).also { assertTrue(it.isShown) }.performClick(); idleFor()
        m.report(me, o)
    }

    @Test fun fromOffer() {
        val me = person("Rex"); val o = person("Ros")
        offer(me, o, "Chair ${me.id}")
        val m = launchAs(me); m.tab(3)
        m.shown().first().findViewById<View>(R.id.btnHeaderEdit).performClick(); idleFor()
        inDialog(m.getString(R.string.menu_report))
        m.report(me, o)
    }
}
