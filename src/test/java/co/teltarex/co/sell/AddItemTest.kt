/*
 * Drives the full selling wizard twice, once from a photo taken on the camera screen and once from
 * an image placed in the media store, then looks up the one item the backend stores for the
 * signed-in user. Both tests share steps(), which types into visible fields by position and taps
 * screen texts in wizard order, so a reordered or renamed step breaks both tests. Only the camera
 * test checks the review screen and each stored field.
 */
package co.teltarex.co.sell

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import android.view.View
import android.widget.TextView
import co.teltarex.co.view.HintBubbleView
import co.teltarex.co.*
import co.teltarex.co.alerts.launchAs
import co.teltarex.co.alerts.person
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

    /** The camera button, a photo from the camera, every wizard step, review, upload and congratulation. */
    @Test fun listItemFromCamera() {
        val m = launchAs(person("Sam"))
        // Granted through the application shadow before the sell flow opens, so the app's checks
        // for these permissions succeed.
        shadowOf(m.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        m.click("Sell")
        m.click("Camera")
        // The Fotoapparat stub hands photo bitmaps back through a main-looper post, so idleFor()
        // lets such a callback run before the photo is accepted.
        m.findViewById<View>(R.id.ibCapture).performClick(); idleFor()
        // Scoped to the bottom bar, so the bRight inside it is clicked and not another view with
        // that id.
        m.findViewById<View>(R.id.bottom).findViewById<View>(R.id.bRight).performClick(); idleFor() // "Use photo"
        steps(m, "Desk lamp")
        val review = visibleTexts(m.window.decorView)
        // containsAll ignores order and any other texts on the review screen.
        assertTrue(review.containsAll(listOf("Review your item", "Home > Furniture", "£12.50", "Collection only")))
        // Listing finishes asynchronously, so this waits until the congratulation screen shows.
        m.click("List item"); idleUntil { m.window.decorView.withText("Your item is live!") != null }
        assertTrue(visibleTexts(m.window.decorView).contains("See listing"))
        // single fails if the signed-in user owns no item or more than one, so exactly one listing
        // must be created.
        val i = Backend.store.items.values.single { it.userId == Manager.get(IUserManager::class.java).userId }
        // One list comparison reports every field together on failure; 12.5 comes from the "12.50"
        // typed in steps(), and the 1 image comes from the single photo.
        assertEquals(listOf("401", 12.5, 3, 1, true, false, true, false, true, false),
            listOf(i.categoryId, i.price, i.condition, i.images.size, i.acceptOffers, i.buyNow, i.cash, i.online, i.meetInPerson, i.postage))
    }

    /** Selling from the gallery: the photo Android's media store holds is picked, cached and uploaded with the item. */
    @Test fun listItemFromGallery() {
        // An 8 by 8 PNG encoded with the JVM's ImageIO, so reading the picked image yields
        // decodable bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val m = launchAs(person("Sam"))
        shadowOf(m.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val id = m.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "chair.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png") })!!.lastPathSegment
        // Makes opening that row's uri return the PNG; the lambda builds a fresh stream on every
        // open.
        shadowOf(m.contentResolver).registerInputStreamSupplier(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)) { ByteArrayInputStream(png) }
        m.click("Sell")
        // The last shown RecyclerView is taken as the picker grid; position 0 is the one inserted
        // image, and !! fails if that row isn't laid out.
        m.window.decorView.all().filterIsInstance<RecyclerView>().last { it.isShown }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleFor(); m.click("Next")
        steps(m, "Desk chair")
        m.click("List item"); idleUntil { m.window.decorView.withText("Your item is live!") != null }
        val i = Backend.store.items.values.single { it.userId == Manager.get(IUserManager::class.java).userId }
        assertEquals("Desk chair" to 1, i.name to i.images.size)
    }

    /** Title, category, condition, price and the payment steps of the wizard. */
    private fun steps(m: Activity, title: String) {
        // On the first step, field 0 is the title and field 1 the description.
        edits(m).let { it[0].setText(title); it[1].setText("Bright LED lamp") }
        m.click("Next")
        for (t in listOf("Home", "Furniture", "Next", "Used", "Next")) m.click(t)
        edits(m)[0].setText("12.50")
        for (t in listOf("Next", "Buy now", "Next")) m.click(t)
        // The payment step's hint bubble holds only the payment hint.
        val hint = m.window.decorView.all().filterIsInstance<HintBubbleView>().single { it.isShown }
        // Comparing the full list of child texts fails on any extra text, and a child that is not
        // a TextView fails the cast.
        assertEquals(listOf(m.getString(R.string.hint_bubble_payment_text)), (0 until hint.childCount).map { (hint.getChildAt(it) as TextView).text.toString() })
        for (t in listOf("Cash", "Next", "Collection in person", "Next")) m.click(t)
    }
}
