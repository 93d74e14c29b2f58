package co.teltarex.co.sell

import android.Manifest
import android.view.View
import co.teltarex.co.*
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddItemTest {
    companion object { @BeforeClass @JvmStatic fun backend() { Backend.server } }

    /** Job 21: the camera button, a photo from the camera, every wizard step, review, upload and congratulation. */
    @Test fun listItemFromCamera() {
        val m = signedIn()
        shadowOf(m.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        m.click("Sell")
        m.click("Camera")
        m.findViewById<View>(R.id.ibCapture).performClick(); idleFor()
        m.findViewById<View>(R.id.bottom).findViewById<View>(R.id.bRight).performClick(); idleFor() // "Use photo"
        edits(m).let { it[0].setText("Desk lamp"); it[1].setText("Bright LED lamp") }
        m.click("Next")
        for (t in listOf("Home", "Furniture", "Next", "Used", "Next")) m.click(t)
        edits(m)[0].setText("12.50")
        for (t in listOf("Next", "Buy now", "Next", "Cash", "Next", "Collection in person", "Next")) m.click(t)
        val review = visibleTexts(m.window.decorView)
        assertTrue(review.containsAll(listOf("Review your item", "Home > Furniture", "£12.50", "Collection only")))
        m.click("List item"); idleUntil { m.window.decorView.withText("Your item is live!") != null }
        assertTrue(visibleTexts(m.window.decorView).contains("See listing"))
        val i = Backend.store.items.values.single { it.userId == Manager.get(IUserManager::class.java).userId }
        assertEquals(listOf("401", 12.5, 3, 1, true, false, true, false, true, false),
            listOf(i.categoryId, i.price, i.condition, i.images.size, i.acceptOffers, i.buyNow, i.cash, i.online, i.meetInPerson, i.postage))
    }
}
