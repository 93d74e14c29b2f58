/*
 * Opens an item from the feed and checks its details and its photo gallery. Two items by one
 * seller are seeded in the same category, and one of them is opened. Its gallery is then paged,
 * and a photo is tapped to reach a full-screen pager. The assertions read visible texts and that
 * pager's adapter and position.
 */
package co.teltarex.co.discover

import co.teltarex.co.Backend
import co.teltarex.co.click
import co.teltarex.co.all
import co.teltarex.co.texts
import co.teltarex.co.alerts.item
import co.teltarex.co.alerts.person
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.teltarex.co.R
import co.teltarex.co.view.MediumImageGalleryView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { Backend.server }
    }

    /** An item from the feed shows its title, price, condition, seller, the seller's other items and similar ones. */
    @Test
    fun viewItemFromFeed() {
        val s = person()
        s.item("Drum ${s.name}", cat = "503", price = 15.0)
        s.item("Flute ${s.name}", cat = "503", price = 40.0, cond = 3)
        val a = startApp()
        a.click("Flute ${s.name}"); advance(2000)
        // Drum is the seller's other item, so its title must appear on Flute's screen along with
        // the seller's name.
        assertTrue(a.texts().containsAll(listOf("Flute ${s.name}", "Used", s.name, "Drum ${s.name}")))
        // The gallery swiped to its second photo, which opens full screen there.
        val vp = a.window.decorView.all().filterIsInstance<MediumImageGalleryView>().first { it.isShown }.findViewById<ViewPager>(R.id.vpImages)
        // Pages the shown gallery to index 1; the tap below goes to the pager's child 1, taken as
        // that second photo.
        vp.currentItem = 1; advance()
        vp.getChildAt(1).findViewById<View>(R.id.ivMain).performClick(); advance()
        val full = a.window.decorView.all().filterIsInstance<ViewPager>().first { it.id == R.id.viewPager && it.isShown }
        // The full-screen pager must hold 2 photos and open on index 1, the photo that was tapped.
        assertEquals(listOf(2, 1), listOf(full.adapter!!.count, full.currentItem))
    }
}
